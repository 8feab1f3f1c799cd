/*
 * Enumerates kernel kinds; ordinals follow declaration order, so NotKernel is zero.
 */
package app.emv2;

public enum KernelType {
   NotKernel,
   QuicsKernel,
   QvsdcKernel,
   MastrtKernel,
   DiscoveKernel,
   AmexKernel,
   JCBKernel,
   MirKernel,
   RupayKernel,
   ICC_EMV,
   PureKernel;
}
