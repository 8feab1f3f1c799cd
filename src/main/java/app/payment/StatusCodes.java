/*
 * Source-only int constants covering 256 to 294, with no constant for 284 to 286; the _2 names
 * repeat 257 to 271 under a second name.
 */
package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StatusCodes {
	int STATUS_256 = 256;
	int STATUS_257 = 257;
	int STATUS_258 = 258;
	int STATUS_259 = 259;
	int STATUS_260 = 260;
	int STATUS_261 = 261;
	int STATUS_262 = 262;
	int STATUS_263 = 263;
	int STATUS_264 = 264;
	int STATUS_265 = 265;
	int STATUS_266 = 266;
	int STATUS_267 = 267;
	int STATUS_268 = 268;
	int STATUS_269 = 269;
	int STATUS_270 = 270;
	int STATUS_271 = 271;

	/**
	 * Each _2 constant equals the unsuffixed one with the same number, so == cannot tell them
	 * apart and a switch may list only one of each pair.
	 */
	int STATUS_257_2 = 257;
	int STATUS_258_2 = 258;
	int STATUS_259_2 = 259;
	int STATUS_260_2 = 260;
	int STATUS_261_2 = 261;
	int STATUS_262_2 = 262;
	int STATUS_263_2 = 263;
	int STATUS_264_2 = 264;
	int STATUS_265_2 = 265;
	int STATUS_266_2 = 266;
	int STATUS_267_2 = 267;
	int STATUS_268_2 = 268;
	int STATUS_269_2 = 269;
	int STATUS_270_2 = 270;
	int STATUS_271_2 = 271;
	int STATUS_272 = 272;
	int STATUS_273 = 273;
	int STATUS_274 = 274;
	int STATUS_275 = 275;
	int STATUS_276 = 276;
	int STATUS_277 = 277;
	int STATUS_278 = 278;
	int STATUS_279 = 279;
	int STATUS_280 = 280;
	int STATUS_281 = 281;
	int STATUS_282 = 282;
	int STATUS_283 = 283;
	/**
	 * The values jump from 283 to 287, leaving 284, 285 and 286 without a constant.
	 */
	int STATUS_287 = 287;
	int STATUS_288 = 288;
	int STATUS_289 = 289;
	int STATUS_290 = 290;
	int STATUS_291 = 291;

	int STATUS_292 = 292;
	int STATUS_293 = 293;
	int STATUS_294 = 294;
}
