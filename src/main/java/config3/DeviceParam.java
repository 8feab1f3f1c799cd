/*
 * Keys for terminal settings, read and written as strings through PosDevice getParam, getParams,
 * setParam and setParams, and as objects through ParamProvider.getValue. The constants carry no
 * fields or methods of their own.
 */
package config3;

public enum DeviceParam {
    DeviceParamTrmnlNo,
    DeviceParamMerchNo,
    DeviceParamBatchNo,
    DeviceParamFlowNo,
    DeviceParamSignFlag,
    DeviceParamSettleFlag,
    DeviceParamParamterVersion,
    DeviceParamParamterTaskId,
    DeviceParamSoftVersion,
    DeviceParamSoftTaskId,
    DeviceParamMerchNm,
    DeviceParamDebitTotalAmount,
    DeviceParamDebitTotalCount,
    DeviceParamCreditTotalAmount,
    DeviceParamCreditTotalCount,
    DeviceParamSignedDate,
    DeviceParamLastOrderPrintStatus,
    DeviceParamMerchCode,
    DeviceParamPosYear,
    DeviceParamUpadteUrl,
    DeviceParamPosDate,
    DeviceParamUnconfirmRecord,
    DeviceParamTmsFlag,
    DeviceParamPosSN
}
