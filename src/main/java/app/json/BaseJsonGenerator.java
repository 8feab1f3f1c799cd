package app.json;

import bb.r_2;

import java.io.IOException;

import ra.f0_2;
import ra.u_2;
import ra.w_2;
import ra.z_2;

public abstract class BaseJsonGenerator extends ta.a_2
{
   
    public static final int[] DEFAULT_ESCAPES = xa.b_2.e();

    public final xa.f_2 ioContext;
    public int[] outputEscapes = DEFAULT_ESCAPES;

    public int maxNonEscaped;
    public w_2 prettyPrinter;
    public boolean unquotedNames;
    public xa.c_2 characterEscapes;

    public static final bb.i_2<z_2> DEFAULT_TYPE_REF
        = ra.k_2.c;
    
    public BaseJsonGenerator(xa.f_2 ioCtx, int features, u_2 auth) {
        super(features, auth);

        this.ioContext = ioCtx;
       
        prettyPrinter = bb.e_2.i;
       
        // 127 is the last ASCII code point, so code points above it are escaped.
        if (ra.k_2.b_2.ESCAPE_NON_ASCII.c(features)) {
            maxNonEscaped = 127;
        }
        unquotedNames = !ra.k_2.b_2.QUOTE_FIELD_NAMES.c(features);
    }

    @Override
    public void F4(int values, int mask)
    {
        super.F4(values, mask);
       
        // Keeps unquotedNames in step with the feature bits after a bulk update.
        unquotedNames = !ra.k_2.b_2.QUOTE_FIELD_NAMES.c(values);
    }
    

    public void reportFieldNameError(String op) throws IOException {
        b(String.format("Can not %s, expecting field name (context: %s)", op, h.r()));
    }
    
    // Dispatches on the write status of the current context; 5 means a field name was expected.
    public void writeValue(final String where, final int id) throws IOException {
    	switch (id) {
		case 0: 
			if (h.k()) {
				a_6.q(this);
			} else if (h.l()) {
				a_6.l(this);
			}
			break;
			
		case 1:
			a_6.j(this);
			break;
		case 2:
			a_6.k(this);
			break;
		case 3:
			a_6.m(this);
			break;
		// Status 4 has no case, so it goes to the default branch along with any other unlisted
		// value.
		case 5: 
			reportFieldNameError(where);
			break;
		default: r_2.f();
		}
		
	}
    @Override
  public bb.i_2<z_2> N0() {
  	return DEFAULT_TYPE_REF;
  }
    @Override
    public ra.k_2 W0(xa.c_2 con)  {
        this.characterEscapes = con;
        if (con == null) {
            // A null argument restores the default escape table.
            outputEscapes = DEFAULT_ESCAPES;
        } else {
            outputEscapes = con.a();
        }
        return this;
    }
    
    @Override
    public ra.k_2 b0(ra.k_2.b_2 f)
    {
        super.b0(f);
     
        // Only QUOTE_FIELD_NAMES touches unquotedNames; every other feature is left to the
        // superclass.
        if (f == ra.k_2.b_2.QUOTE_FIELD_NAMES) { 
            unquotedNames = true;
        }
        return this;
    }

    @Override
    public ra.k_2 c0(ra.k_2.b_2 f)
    {
    	
        super.c0(f);

        if (f == ra.k_2.b_2.QUOTE_FIELD_NAMES) {
            unquotedNames = false;
        }
        return this;
    }
    @Override
    public xa.c_2 d0() {
        return characterEscapes;
    }

    @Override
    public ra.k_2 m1(int maxNonEscaped) {
        // Negative limits are clamped, so -5 is stored as 0.
        this.maxNonEscaped = (maxNonEscaped < 0 ? 0 : maxNonEscaped);
        return this;
    }
    
    
    @Override
    public ra.k_2 p1(w_2 pp) {
        prettyPrinter = pp;
        return this;
    }
    
    @Override
    public f0_2 version() {
        return r_2.h(getClass());
    }
    @Override
    public int y0() { 
    return maxNonEscaped; 
    }
}
