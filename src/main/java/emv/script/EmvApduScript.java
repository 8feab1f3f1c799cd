/*
 * Serves canned card responses as hex strings, one per call, from a set of fixed scripts that a
 * simulated transaction steps through. Each script method reads the shared public static
 * stepIndex, returns the string for that position, and stores the position plus one. A position
 * outside a script's range resets the counter to zero and calls the same method again, so that
 * call yields the script's first response. Because every script reads and advances this one
 * counter, a caller that switches scripts must set stepIndex to zero first, or the new script
 * resumes wherever the old one stopped. Two scripts return null at one of their positions, and
 * callers must accept that.
 */
package emv.script;

import logging.DdiLogger;

/**
 * Scripted card responses (hex APDU data) for simulating a transaction
 * without a physical card. Every method returns the next response of its
 * sequence and wraps around to the first one once the sequence is exhausted.
 * All sequences share the same step counter.
 */
public class EmvApduScript {
    /**
     * Position shared by all script methods. It is public, so callers can rewind or jump it
     * directly, and it is read and written without locking, so calls from several threads advance
     * one common position. Example: after eight calls to nextEightStepResponse it holds 8; a
     * following nextFiveStepResponse call finds 8 out of range, resets, returns its first string
     * and leaves 1.
     */
    public static int stepIndex;

    /**
     * Six responses on positions 0 to 5, chosen by a chain of inequality tests instead of a
     * switch. Its position 0, 1 and 3 strings are the same as those positions in
     * nextEightStepResponse, and its position 4 string equals that script's position 6 string.
     */
    public static String nextSixStepResponse() {
        // The counter is read once into a local, so every test and the stored increment use the
        // value seen on entry.
        int step = stepIndex;
        if (step != 0) {
            if (step != 1) {
                if (step != 2) {
                    if (step != 3) {
                        if (step != 4) {
                            // Reached only when the value is 6 or more, or negative, since every
                            // value from 0 to 5 leaves the chain earlier.
                            if (step != 5) {
                                stepIndex = 0;
                                // The recursive call sees 0 and returns the position-0 string, so
                                // recursion never goes deeper than one level and the counter ends
                                // at 1.
                                return nextSixStepResponse();
                            }
                            // Every branch stores the entry value plus one before returning.
                            // Entering with 5 stores 6, so the next call takes the reset path
                            // above.
                            stepIndex = step + 1;
                            return "8012800001DAFB1995FA038A3906010203A00000";
                        }
                        stepIndex = step + 1;
                        return "9F36020001";
                    }
                    stepIndex = step + 1;
                    return "7081B85F200555534552318C1B9F02069F03069F1A0295055F2A029A039C019F37049F6E049F34038D1D8A029F02069F03069F1A0295055F2A029A039C019F37049F6E049F34039F700200009F080200019F0702FF005F280206209F420209788E120000000000000000420341035E031F0300005F25031010045F24034912315A08373412345678904F5F3401009F0D0500000000009F0E0500000000009F0F0500000000005713373412345678904D491270200000000000000F";
                }
                stepIndex = step + 1;
                return "770A82020800940408010100";
            }
            stepIndex = step + 1;
            return "6F3F8408A000000025010403A5335010506572736F6E616C204163636F756E745F2D04454E46529F38149F6E049F35019F370495059F34039F02069F0306870101";
        }
        stepIndex = step + 1;
        return "6F36840E325041592E5359532E4444463031A524BF0C21611F4F08A0000000250104035010506572736F6E616C204163636F756E74870101";
    }

    /**
     * Eight responses on positions 0 to 7, selected by a switch; the contract is the same as the
     * other scripts. Its last string is the only one in this class that starts with the same
     * characters as the position-2 strings of the seven-step variants, and none of the other
     * scripts reuse it.
     */
    public static String nextEightStepResponse() {
        int step = stepIndex;
        switch (step) {
            case 0:
                // Incrementing the local and then storing it has the same effect as storing step +
                // 1 in the other methods.
                step++;
                stepIndex = step;
                return "6F36840E325041592E5359532E4444463031A524BF0C21611F4F08A0000000250104035010506572736F6E616C204163636F756E74870101";
            case 1:
                step++;
                stepIndex = step;
                return "6F3F8408A000000025010403A5335010506572736F6E616C204163636F756E745F2D04454E46529F38149F6E049F35019F370495059F34039F02069F0306870101";
            case 2:
                step++;
                stepIndex = step;
                return "771282020900940C080101011001010020010100";
            case 3:
                step++;
                stepIndex = step;
                return "7081B85F200555534552318C1B9F02069F03069F1A0295055F2A029A039C019F37049F6E049F34038D1D8A029F02069F03069F1A0295055F2A029A039C019F37049F6E049F34039F700200009F080200019F0702FF005F280206209F420209788E120000000000000000420341035E031F0300005F25031010045F24034912315A08373412345678904F5F3401009F0D0500000000009F0E0500000000009F0F0500000000005713373412345678904D491270200000000000000F";
            case 4:
                step++;
                stepIndex = step;
                // Positions 4 and 5 carry the two longest strings of this script, and neither is
                // reused by another method.
                return "7081B48F01019F4A01829081809F6E463E20367446FBD286D089B2566E5A10F9D0CDCBE29863B30AE8DC6B98117EF9B6565175A681BAB07202C9658A9B01C063D1FD7CF09A4E7F3333E3327EC3C5FFD8491F38E25F3EFB7DBC2F9393ADEDEF66098B84FA8A9293E8EF4BA0EBCB6AA26D1AB9BA8B1767716696909B424CE6BCFAFA776627CD8D6E35EF1DA909AE9224266C120FD1E86554747F8AA22CF33CE3B674821FF24B272E28BC69BE7A7DCE0391FDE5179F320103";
            case 5:
                step++;
                stepIndex = step;
                return "7081B59F468180D5129C89F588F7D88C9F690725E6C13FCCC1D7A0D90FA9358BFF4CB13291440BF998A022F4DF24A2CCE88811EFF6D7D2DA8962E599AED736E5F35856BFF5B31E4391C5E31B0C21E9BF92920C210025B0DABC5A856867800F56F296612A9A1442B997B6808D30D18E38ACD02ACEA561164C3953B9ECB95604C62C54EC364479739F4701039F482A8A431212FF763A7F79D9EDB7FED76B485DE45BEB829A3D4730848A366D3324C3027032FF8D16A1E44D8D";
            case 6:
                step++;
                stepIndex = step;
                return "9F36020001";
            case 7:
                step++;
                stepIndex = step;
                return "7781979F2701809F360200019F4B81802293BAE6365E37D82677EE9C712EDCF4112A2D4FB7FA89343008757F11341DD19B507DC3F4A185282460B47EEF1B9875A9A15444C41D4F73C9ED3A0E71E202F4792AF2AF43E0ABA0F97524FA8C9BF7ED2FA8BC4DA666551EB00EC63375141C021C2319111BE32D1F83ED61DE154925ACA4833D0200DB0602A2D9E4546AFB9BC89F100706010203A00000";
            // Any value outside 0 to 7, including negatives left by a caller writing stepIndex
            // directly, lands here.
            default:
                stepIndex = 0;
                // One level of recursion at most: the reset makes the call hit case 0 and leave
                // stepIndex at 1.
                return nextEightStepResponse();
        }
    }

    /**
     * Five responses on positions 0 to 4. None of its strings appears in any other method of this
     * class, so its results never overlap with the other scripts.
     */
    public static String nextFiveStepResponse() {
        int step = stepIndex;
        if (step != 0) {
            if (step != 1) {
                if (step != 2) {
                    if (step != 3) {
                        // Positions 5 and above, and negatives, fall through all four tests to
                        // this reset.
                        if (step != 4) {
                            stepIndex = 0;
                            return nextFiveStepResponse();
                        }
                        // Entering at 4 returns the last string and stores 5, so the sixth call in
                        // a row wraps to the first string.
                        stepIndex = step + 1;
                        return "770F9F610265BF9F6002536E9F3602330A";
                    }
                    stepIndex = step + 1;
                    return "70818E9F6C020001563C42353431333132333435363738343830385E534D4954482F4A4F484E5E323230353130313333303030333333303030323232323230303031313131309F6401039F62060000003800009F630600000000E0E09F6502000E9F66020E709F6B135413123456784808D22051019000990000000F9F6701039F6E0E00000000000000005E0342031F03";
                }
                stepIndex = step + 1;
                return "770A82020000940408010100";
            }
            stepIndex = step + 1;
            return "6F178407A0000000041010A50C500A4D617374657243617264";
        }
        stepIndex = step + 1;
        return "6F23840E325041592E5359532E4444463031A511BF0C0E610C4F07A0000000041010870101";
    }

    /**
     * Seven responses on positions 0 to 6. Its first two strings open nextThreeStepResponse,
     * nextTwoStepResponse, nextLoggedTenStepResponse and all the seven-step variants as well, so
     * those scripts can only be told apart from position 2 onward.
     */
    public static String nextSevenStepResponse() {
        int step = stepIndex;
        switch (step) {
            case 0:
                step++;
                stepIndex = step;
                return "6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F07A0000000031010500C564953412054455354203031870101";
            case 1:
                step++;
                stepIndex = step;
                return "6F458407A0000000031010A53A500C5649534120544553542030318701019F380C9F66049F02069F37045F2A025F2D046573656E9F1101019F120C50726566204E616D65203031";
            case 2:
                step++;
                stepIndex = step;
                // The position-2 string is where the seven-step variants first differ: each
                // variant returns its own string here, even though all of them start and end with
                // the same characters.
                return "7781B682022020940808010200100102019F3602000357134761739001010010D20121200012339900031F9F1007060111039000009F2608AABBCCDDEEFF11225F3401019F6C0220009F5D060000000100009F4B605E77A66575E57A7DA8120CEEC653C8EF3E6D12C6BB2E9128ACCE95B63D25C128662325CF950721E18282658366184E8677D245456D122C88965ACE906B0A741C502AAF7370463D934FCF30FF46933C76DB1135CBD32A286D73E9EF663BBD74989F270140";
            case 3:
                step++;
                stepIndex = step;
                return "7081B08F0151908190D2AB9FD64DEB30A3A01FC54AE6EF00F8B054A553A17A2AF2E96B8371CAAB9E616EEA73B7C6BB83FE838BCF765629334C85105F5C085516F497CA74399DD305EA4A62CC5663C98E9F5D863D84E153A9B0FE143EA8E9DAD3F6E2DC0D8A97DF26A79ADF81F6F01BA429A8FC26039EF57427272416518CE99D733EEAEA489043C4A5A8F1BB5517BD1A3E35664AF461C7E778921495BE48F2C77F93C83F9FC6BFEB723001F98EE7239F320103";
            case 4:
                step++;
                stepIndex = step;
                return "70819B9F4681809419A55046D5E474F8DC972925BE236E1F93F8A254EE66F4B57D511CFD9574C0F559004D8684ABAE5B25CC0DBF6F0E7216085BB589534B0024BDC95A4C7636BD98E49B96621661023DAE766F2A8C900CA4C8A265533EBC1FE87AABF7E763E59DC979FB91B1A3E4C6FFED86467C7A5D43E55CC512B0243130FFB7293228FCB6409F47030100019F4A01829F480AB4C604132031387596C7";
            case 5:
                step++;
                stepIndex = step;
                return "70105A0847617390010100105F2403201231";
            case 6:
                step++;
                stepIndex = step;
                return "700A9F690701112233442000";
            // Position 7 or higher, or a negative value, resets the shared counter and takes the
            // position-0 branch on the recursive call.
            default:
                stepIndex = 0;
                return nextSevenStepResponse();
        }
    }

    /**
     * Returns the same strings as nextSevenStepResponse at every position except 2, so a run
     * through both scripts differs only in the third response.
     */
    public static String nextSevenStepResponseAltSignature() {
        int step = stepIndex;
        switch (step) {
            case 0:
                step++;
                stepIndex = step;
                return "6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F07A0000000031010500C564953412054455354203031870101";
            case 1:
                step++;
                stepIndex = step;
                return "6F458407A0000000031010A53A500C5649534120544553542030318701019F380C9F66049F02069F37045F2A025F2D046573656E9F1101019F120C50726566204E616D65203031";
            case 2:
                step++;
                stepIndex = step;
                // The only string in this method that is not a copy of the matching position in
                // nextSevenStepResponse.
                return "7781B682022020940808010200100102019F3602000357134761739001010010D20121200012339900031F9F1007060111039000009F2608AABBCCDDEEFF11225F3401019F6C0220009F5D060000000100009F4B60435AFBAD0744837117D9FC06B9B5EE1414FB504BAE8F4F768D14A282F650F26C276AA06709C1113819C5523B4D3BAA5C39AE268586E4E55C35BA01E9931E63FD4F5F8D33B24A4B8197C63B0FA0C4042CC1F4EBA55FD7113112C128544D3962269F270140";
            case 3:
                step++;
                stepIndex = step;
                return "7081B08F0151908190D2AB9FD64DEB30A3A01FC54AE6EF00F8B054A553A17A2AF2E96B8371CAAB9E616EEA73B7C6BB83FE838BCF765629334C85105F5C085516F497CA74399DD305EA4A62CC5663C98E9F5D863D84E153A9B0FE143EA8E9DAD3F6E2DC0D8A97DF26A79ADF81F6F01BA429A8FC26039EF57427272416518CE99D733EEAEA489043C4A5A8F1BB5517BD1A3E35664AF461C7E778921495BE48F2C77F93C83F9FC6BFEB723001F98EE7239F320103";
            case 4:
                step++;
                stepIndex = step;
                return "70819B9F4681809419A55046D5E474F8DC972925BE236E1F93F8A254EE66F4B57D511CFD9574C0F559004D8684ABAE5B25CC0DBF6F0E7216085BB589534B0024BDC95A4C7636BD98E49B96621661023DAE766F2A8C900CA4C8A265533EBC1FE87AABF7E763E59DC979FB91B1A3E4C6FFED86467C7A5D43E55CC512B0243130FFB7293228FCB6409F47030100019F4A01829F480AB4C604132031387596C7";
            case 5:
                step++;
                stepIndex = step;
                return "70105A0847617390010100105F2403201231";
            case 6:
                step++;
                stepIndex = step;
                return "700A9F690701112233442000";
            // The reset path matches the other seven-step scripts: at most one recursive call,
            // with stepIndex left at 1.
            default:
                stepIndex = 0;
                return nextSevenStepResponseAltSignature();
        }
    }

    /**
     * Three positions. The first two strings match nextThreeStepResponse, and the third call
     * returns null instead of a string, so callers must handle null before the script wraps around
     * on the fourth call.
     */
    public static String nextThreeStepResponseEndingNull() {
        int step = stepIndex;
        if (step != 0) {
            if (step != 1) {
                if (step != 2) {
                    stepIndex = 0;
                    return nextThreeStepResponseEndingNull();
                }
                // The counter still advances on the null step. The null is used up like any other
                // response, and the call after it resets to position 0.
                stepIndex = step + 1;
                return null;
            }
            stepIndex = step + 1;
            return "6F458407A0000000031010A53A500C5649534120544553542030318701019F380C9F66049F02069F37045F2A025F2D046573656E9F1101019F120C50726566204E616D65203031";
        }
        stepIndex = step + 1;
        return "6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F07A0000000031010500C564953412054455354203031870101";
    }

    /**
     * Three responses. Positions 0 and 1 are the shared opening strings, and position 2 is the one
     * string unique to this script.
     */
    public static String nextThreeStepResponse() {
        int step = stepIndex;
        if (step != 0) {
            if (step != 1) {
                if (step != 2) {
                    stepIndex = 0;
                    // After three calls stepIndex is 3, so the fourth call resets it and returns
                    // the position-0 string, leaving 1.
                    return nextThreeStepResponse();
                }
                stepIndex = step + 1;
                return "775B820220209F3602000357134761739001010010D20121200012339900031F9F1007060111038000009F2608AABBCCDDEEFF11225F3401019F6C0220009F5D060000000100005F200F46554C4C2F46554E4354494F4E414C9F270100";
            }
            stepIndex = step + 1;
            return "6F458407A0000000031010A53A500C5649534120544553542030318701019F380C9F66049F02069F37045F2A025F2D046573656E9F1101019F120C50726566204E616D65203031";
        }
        stepIndex = step + 1;
        return "6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F07A0000000031010500C564953412054455354203031870101";
    }

    /**
     * Two responses, the same two strings that open nextThreeStepResponse. If stepIndex is already
     * 2 or more, for example after a three-step run has reached its last step, the first call here
     * resets it and returns position 0.
     */
    public static String nextTwoStepResponse() {
        int step = stepIndex;
        if (step != 0) {
            if (step != 1) {
                stepIndex = 0;
                // The recursion ends after one level because the reset value 0 is handled by the
                // outer branch.
                return nextTwoStepResponse();
            }
            stepIndex = step + 1;
            return "6F458407A0000000031010A53A500C5649534120544553542030318701019F380C9F66049F02069F37045F2A025F2D046573656E9F1101019F120C50726566204E616D65203031";
        }
        stepIndex = step + 1;
        return "6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F07A0000000031010500C564953412054455354203031870101";
    }

    /**
     * Same as nextSevenStepResponse except at positions 2 and 4. The position-4 string is longer
     * than that script's position-4 string and has extra characters at its end.
     */
    public static String nextSevenStepResponseLongRecord() {
        int step = stepIndex;
        switch (step) {
            case 0:
                step++;
                stepIndex = step;
                return "6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F07A0000000031010500C564953412054455354203031870101";
            case 1:
                step++;
                stepIndex = step;
                return "6F458407A0000000031010A53A500C5649534120544553542030318701019F380C9F66049F02069F37045F2A025F2D046573656E9F1101019F120C50726566204E616D65203031";
            case 2:
                step++;
                stepIndex = step;
                return "7781B682022020940808010200100102019F3602000357134761739001010010D20121200012339900031F9F1007060111039000009F2608AABBCCDDEEFF11225F3401019F6C0220009F5D060000000100009F4B60B2245F99C488E67D0E55305CDBCFC4A89B22177B8F45EDD24A55BF30A3045AC7DE830B762CE20B81B4664CD3444A8F1AEBDDF00B4A24B631237A72CED83CE42648D8A17135EFBFCF90220AEF674AF19560DFE02425149ED5951CFDD8FC81C4549F270140";
            case 3:
                step++;
                stepIndex = step;
                return "7081B08F0151908190D2AB9FD64DEB30A3A01FC54AE6EF00F8B054A553A17A2AF2E96B8371CAAB9E616EEA73B7C6BB83FE838BCF765629334C85105F5C085516F497CA74399DD305EA4A62CC5663C98E9F5D863D84E153A9B0FE143EA8E9DAD3F6E2DC0D8A97DF26A79ADF81F6F01BA429A8FC26039EF57427272416518CE99D733EEAEA489043C4A5A8F1BB5517BD1A3E35664AF461C7E778921495BE48F2C77F93C83F9FC6BFEB723001F98EE7239F320103";
            case 4:
                step++;
                stepIndex = step;
                // The extra characters at the end of this string are the only place where this
                // method differs from nextSevenStepResponse at position 4.
                return "7081BB9F4681809419A55046D5E474F8DC972925BE236E1F93F8A254EE66F4B57D511CFD9574C0F559004D8684ABAE5B25CC0DBF6F0E7216085BB589534B0024BDC95A4C7636BD98E49B96621661023DAE766F2A8C900CA4C8A265533EBC1FE87AABF7E763E59DC979FB91B1A3E4C6FFED86467C7A5D43E55CC512B0243130FFB7293228FCB6409F47030100019F4A01829F480AB4C604132031387596C79F241D5061796D656E744163636F756E745265666572656E6365546573743031";
            case 5:
                step++;
                stepIndex = step;
                return "70105A0847617390010100105F2403201231";
            case 6:
                step++;
                stepIndex = step;
                return "700A9F690701112233442000";
            // Values outside 0 to 6 reset the counter, so a later call to this script restarts at
            // position 0.
            default:
                stepIndex = 0;
                return nextSevenStepResponseLongRecord();
        }
    }

    /**
     * Three responses that match nextThreeStepResponse at positions 0 and 1 and use a different
     * string at position 2.
     */
    public static String nextThreeStepResponseAltFinal() {
        int step = stepIndex;
        if (step != 0) {
            if (step != 1) {
                if (step != 2) {
                    stepIndex = 0;
                    return nextThreeStepResponseAltFinal();
                }
                stepIndex = step + 1;
                // This final string differs from nextThreeStepResponse's final string and from the
                // repeated string in nextLoggedTenStepResponse.
                return "775B820220209F3602000357134761739001010010D20121200012339900031F9F100706011103A000009F2608AABBCCDDEEFF11225F3401019F6C02E0809F5D060000000100005F200F46554C4C2F46554E4354494F4E414C9F270180";
            }
            stepIndex = step + 1;
            return "6F458407A0000000031010A53A500C5649534120544553542030318701019F380C9F66049F02069F37045F2A025F2D046573656E9F1101019F120C50726566204E616D65203031";
        }
        stepIndex = step + 1;
        return "6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F07A0000000031010500C564953412054455354203031870101";
    }

    /**
     * A variant of nextSevenStepResponse with different strings at positions 2, 4, 5 and 6.
     * Positions 0, 1 and 3 are shared.
     */
    public static String nextSevenStepResponseAltRecords() {
        int step = stepIndex;
        switch (step) {
            case 0:
                step++;
                stepIndex = step;
                return "6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F07A0000000031010500C564953412054455354203031870101";
            case 1:
                step++;
                stepIndex = step;
                return "6F458407A0000000031010A53A500C5649534120544553542030318701019F380C9F66049F02069F37045F2A025F2D046573656E9F1101019F120C50726566204E616D65203031";
            case 2:
                step++;
                stepIndex = step;
                return "7781B682022020940808010200100102019F3602000357134761739001010010D02121200012339900031F9F1007060111039000009F2608AABBCCDDEEFF11225F3401019F6C0228009F5D060000000100009F4B60927CAD46525C6BFA38C2BB5CD7E95AE6CB726ADA2688904E837BA0B2CA8BB035C2692EB77E4E6F24B68FC549FEC722C90FA14B9CE4619E1C3A08F16DDA27E05F65317F35F836D3C5935E6791C46205462E3AF8841DD3589B38C5E7E941477F9B9F270140";
            case 3:
                step++;
                stepIndex = step;
                return "7081B08F0151908190D2AB9FD64DEB30A3A01FC54AE6EF00F8B054A553A17A2AF2E96B8371CAAB9E616EEA73B7C6BB83FE838BCF765629334C85105F5C085516F497CA74399DD305EA4A62CC5663C98E9F5D863D84E153A9B0FE143EA8E9DAD3F6E2DC0D8A97DF26A79ADF81F6F01BA429A8FC26039EF57427272416518CE99D733EEAEA489043C4A5A8F1BB5517BD1A3E35664AF461C7E778921495BE48F2C77F93C83F9FC6BFEB723001F98EE7239F320103";
            case 4:
                step++;
                stepIndex = step;
                return "70819B9F4681800F06DE204F2410A9ADDF1974ACEE7C8987351BBA314E6A75DEE6CCB2EB9CE431BF851C29A69DEF2EF436C420B973EBCB947F7FD82EA63A649D9ABCC7A5F0E46342D2949E10DA99F3328EA945FFCF6716E77397B870F50D6129C058BDED8F40AC10141173195E8633A0BB867283449C29E3A9A0C614986CD99C1111460B12648B9F47030100019F4A01829F480AB4C604132031387596C7";
            case 5:
                step++;
                stepIndex = step;
                // It has the same length as the position-5 string of the other seven-step scripts
                // but differs in its closing characters.
                return "70105A0847617390010100105F2403021231";
            case 6:
                step++;
                stepIndex = step;
                // Like the position-5 string, it differs from the other variants' last string only
                // in its closing characters.
                return "700A9F690701112233442800";
            default:
                stepIndex = 0;
                return nextSevenStepResponseAltRecords();
        }
    }

    /**
     * A variant of nextSevenStepResponse with different strings at positions 1, 2, 4 and 6.
     * Positions 0, 3 and 5 are shared. Its position-1 string is also distinct from the one in
     * nextTwoStepResponseLongSelect.
     */
    public static String nextSevenStepResponseAltSelect() {
        int step = stepIndex;
        switch (step) {
            case 0:
                step++;
                stepIndex = step;
                return "6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F07A0000000031010500C564953412054455354203031870101";
            case 1:
                step++;
                stepIndex = step;
                return "6F4A8407A0000000031010A53F500C5649534120544553542030318701019F38119F66049F02069F37045F2A029F03069C015F2D046573656E9F1101019F120C50726566204E616D65203031";
            case 2:
                step++;
                stepIndex = step;
                return "7781B682022020940808010200100102019F3602000357134761739001010010D20121200012339900031F9F1007060111039000009F2608AABBCCDDEEFF11225F3401019F6C0224009F5D060000000100009F4B6037B80AF263333F36AAE5B5B3A8F167E2CCDDD1A4DE13E43494010E917BFA7E8E53990302C78A0B7A720E942B581F7DB3CFBC9D45E950BF23E5F41E8ACD53E0F6EC3134A30AA4B30E9D2626FEBA7BB275C11FBA9A69D6A36F3280A9521A347D749F270140";
            case 3:
                step++;
                stepIndex = step;
                return "7081B08F0151908190D2AB9FD64DEB30A3A01FC54AE6EF00F8B054A553A17A2AF2E96B8371CAAB9E616EEA73B7C6BB83FE838BCF765629334C85105F5C085516F497CA74399DD305EA4A62CC5663C98E9F5D863D84E153A9B0FE143EA8E9DAD3F6E2DC0D8A97DF26A79ADF81F6F01BA429A8FC26039EF57427272416518CE99D733EEAEA489043C4A5A8F1BB5517BD1A3E35664AF461C7E778921495BE48F2C77F93C83F9FC6BFEB723001F98EE7239F320103";
            case 4:
                step++;
                stepIndex = step;
                // This string extends the position-4 string of nextSevenStepResponse with extra
                // characters at the end.
                return "7081A59F4681809419A55046D5E474F8DC972925BE236E1F93F8A254EE66F4B57D511CFD9574C0F559004D8684ABAE5B25CC0DBF6F0E7216085BB589534B0024BDC95A4C7636BD98E49B96621661023DAE766F2A8C900CA4C8A265533EBC1FE87AABF7E763E59DC979FB91B1A3E4C6FFED86467C7A5D43E55CC512B0243130FFB7293228FCB6409F47030100019F4A01829F480AB4C604132031387596C79F07024C005F28020840";
            case 5:
                step++;
                stepIndex = step;
                return "70105A0847617390010100105F2403201231";
            case 6:
                step++;
                stepIndex = step;
                return "700A9F690701112233442400";
            default:
                // Out-of-range or negative counters restart this script at its first string,
                // leaving stepIndex at 1.
                stepIndex = 0;
                return nextSevenStepResponseAltSelect();
        }
    }

    /**
     * Two responses. The first is the shared opening string, and the second is a longer string
     * found nowhere else in this class.
     */
    public static String nextTwoStepResponseLongSelect() {
        int step = stepIndex;
        if (step != 0) {
            if (step != 1) {
                stepIndex = 0;
                // Reached at 2 or above. The recursive call returns the position-0 string.
                return nextTwoStepResponseLongSelect();
            }
            stepIndex = step + 1;
            return "6F5D8407A0000000031010A552500C5649534120544553542030319F38279F66049F02069F37045F2A029F03069F1A0295059A039C019F06109F4E149F1B049F22019F5B055F2D046573656E9F1101019F120C50726566204E616D65203031";
        }
        stepIndex = step + 1;
        return "6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F07A0000000031010500C564953412054455354203031870101";
    }

    /**
     * Ten positions. Positions 2 to 6, 8 and 9 all return one identical string, and position 7
     * returns null, so the eighth call in a row gives null and the two calls after it give the
     * repeated string again.
     */
    public static String nextLoggedTenStepResponse() {
        // Runs on every entry, including the recursive call after a reset. Entering with 10 passes
        // 10, resets, then passes 0 on the recursive call, returns the position-0 string and
        // leaves 1. The value passed is stepIndex as it stands when this call is made.
        DdiLogger.appendAndLog(new StringBuilder("i="), stepIndex, "CLQA0120000");
        // stepIndex is read a second time for the switch, so the logged value and the selected
        // case match as long as no other thread changes the counter in between.
        int step = stepIndex;
        switch (step) {
            case 0:
                step++;
                stepIndex = step;
                return "6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F07A0000000031010500C564953412054455354203031870101";
            case 1:
                step++;
                stepIndex = step;
                return "6F458407A0000000031010A53A500C5649534120544553542030318701019F380C9F66049F02069F37045F2A025F2D046573656E9F1101019F120C50726566204E616D65203031";
            case 2:
                step++;
                stepIndex = step;
                return "775B820220209F3602000357134761739001010010D20121200012339900031F9F100706011103A000009F2608AABBCCDDEEFF11225F3401019F6C0220409F5D060000000100005F200F46554C4C2F46554E4354494F4E414C9F270180";
            case 3:
                step++;
                stepIndex = step;
                return "775B820220209F3602000357134761739001010010D20121200012339900031F9F100706011103A000009F2608AABBCCDDEEFF11225F3401019F6C0220409F5D060000000100005F200F46554C4C2F46554E4354494F4E414C9F270180";
            case 4:
                step++;
                stepIndex = step;
                return "775B820220209F3602000357134761739001010010D20121200012339900031F9F100706011103A000009F2608AABBCCDDEEFF11225F3401019F6C0220409F5D060000000100005F200F46554C4C2F46554E4354494F4E414C9F270180";
            case 5:
                step++;
                stepIndex = step;
                return "775B820220209F3602000357134761739001010010D20121200012339900031F9F100706011103A000009F2608AABBCCDDEEFF11225F3401019F6C0220409F5D060000000100005F200F46554C4C2F46554E4354494F4E414C9F270180";
            case 6:
                step++;
                stepIndex = step;
                return "775B820220209F3602000357134761739001010010D20121200012339900031F9F100706011103A000009F2608AABBCCDDEEFF11225F3401019F6C0220409F5D060000000100005F200F46554C4C2F46554E4354494F4E414C9F270180";
            case 7:
                step++;
                stepIndex = step;
                // The counter moves from 7 to 8 even though nothing is returned, so the next call
                // continues with position 8 instead of repeating position 7.
                return null;
            case 8:
                step++;
                stepIndex = step;
                return "775B820220209F3602000357134761739001010010D20121200012339900031F9F100706011103A000009F2608AABBCCDDEEFF11225F3401019F6C0220409F5D060000000100005F200F46554C4C2F46554E4354494F4E414C9F270180";
            case 9:
                step++;
                stepIndex = step;
                return "775B820220209F3602000357134761739001010010D20121200012339900031F9F100706011103A000009F2608AABBCCDDEEFF11225F3401019F6C0220409F5D060000000100005F200F46554C4C2F46554E4354494F4E414C9F270180";
            default:
                // Positions 10 and above, or negative values, reset the counter; the recursive
                // call logs and serves position 0.
                stepIndex = 0;
                return nextLoggedTenStepResponse();
        }
    }
}
