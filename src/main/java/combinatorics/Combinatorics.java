/*
 * Computes binomial coefficients in int arithmetic and uses them to count the splits of the same
 * total into the same number of positive parts that match packs up to some position and are
 * smaller there, minus those where a part exceeds machines.
 */
package combinatorics;

public final class Combinatorics {

    // Binomial coefficient C(n, p); divisions are interleaved with the products to keep the value small
    public static int binomial(int n, int p) {
        int res=1;
        // Taking the larger of p and n-p limits the loop to n-p steps: C(5,2) runs with p=3,
        // giving 5/1=5, then 20/2=10.
        if((n-p)>p) p=n-p;
        int l=1;
        for(int i=n; i>p; i--) {
            res *= i;
            if(l<=(n-p)) {
                res   /= l;
                l++;
            }
        }
        while(l<=(n-p)) {
            res   /= l;
            l++;
        }
        return res;
    }

    // Counts, position by position, the distributions of the same total that have a smaller value than packs
    public static int countWays(int[] packs, int machines, boolean increase) {
        int n=packs.length;
        int lastIdx = n-1;

        int total = 0;
        for(int value : packs) {
            total += value;
        }

        int n_balls = total;
        int count=0;
        int bin_mask=0;

        for(int i=0; i<lastIdx; i++) {
            int index = (1<<i);
            bin_mask |= index;

            int balls=1;
            int limit=packs[i];
            while (balls < limit) {
                int balls_left = n_balls-balls;
                int bins_left = n-i;

                // C(balls_left-1, bins_left-2) counts the splits of balls_left into the
                // bins_left-1 later positive parts; packs {2,1,1} gives C(2,1)=2 at i=0.
                int n_ways = binomial(balls_left-1, bins_left-2);
                if(increase && bin_mask == 0  &&  balls_left-(bins_left-1) >= bins_left-1) {
                    int more_ways = binomial(balls_left-bins_left, bins_left-2);
                    n_ways -= more_ways;
                }
                int modifier = 0;
                if (bins_left-1 > 1) {
                    // Each j above machines counts the splits in which one later part equals j,
                    // and the sum is repeated for each of the lastIdx-i later parts.
                    for(int j=balls_left-(bins_left-2); j>machines; j--) {
                        modifier += binomial(balls_left-j-1, bins_left-3);
                    }
                    modifier *= lastIdx-i;
                    n_ways -= modifier;
                }
                else if (balls_left > machines) n_ways -= 1;
                count += n_ways;
                balls++;
                bin_mask &= ~index;
            }

            n_balls -= balls;
        }

        return count;
    }

}
