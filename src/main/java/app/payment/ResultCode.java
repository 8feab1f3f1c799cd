/*
 * Collects int result codes as constants of a source-only annotation. The annotation is dropped at
 * compile time, but its constants stay usable as compile-time values.
 */
package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ResultCode {
    /**
     * CODE_ runs from 256 to 271 and shares the values 257 to 271 with RESULT_, so a CODE_ and a
     * RESULT_ constant with the same number compare equal.
     */
    int CODE_256 = 256;
    int CODE_257 = 257;
    int CODE_258 = 258;
    int CODE_259 = 259;
    int CODE_260 = 260;
    int CODE_261 = 261;
    int CODE_262 = 262;
    int CODE_263 = 263;
    int CODE_264 = 264;
    int CODE_265 = 265;
    int CODE_266 = 266;
    int CODE_267 = 267;
    int CODE_268 = 268;
    int CODE_269 = 269;
    int CODE_270 = 270;
    int CODE_271 = 271;
    int RESULT_257 = 257;
    int RESULT_258 = 258;
    int RESULT_259 = 259;
    int RESULT_260 = 260;
    int RESULT_261 = 261;
    int RESULT_262 = 262;
    int RESULT_263 = 263;
    int RESULT_264 = 264;
    int RESULT_265 = 265;
    int RESULT_266 = 266;
    int RESULT_267 = 267;
    int RESULT_268 = 268;
    int RESULT_269 = 269;
    int RESULT_270 = 270;
    int RESULT_271 = 271;
    int RESULT_272 = 272;
    int RESULT_273 = 273;
    int RESULT_274 = 274;
    int RESULT_275 = 275;
    int RESULT_276 = 276;
    int RESULT_277 = 277;
    int RESULT_278 = 278;
    int RESULT_279 = 279;
    int RESULT_280 = 280;
    int RESULT_281 = 281;
    int RESULT_282 = 282;
    int RESULT_283 = 283;
    /**
     * RESULT_ has no members for 284 to 286; the sequence resumes at 287.
     */
    int RESULT_287 = 287;
    int RESULT_288 = 288;
    int RESULT_289 = 289;
    int RESULT_290 = 290;
    int RESULT_291 = 291;
    int RESULT_292 = 292;
    int RESULT_293 = 293;
    int RESULT_294 = 294;
    int RESULT_295 = 295;
    int RESULT_296 = 296;
    int RESULT_297 = 297;
    int RESULT_298 = 298;
    int RESULT_299 = 299;
    int RESULT_300 = 300;
    int RESULT_301 = 301;
}
