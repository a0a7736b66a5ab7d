/*
 * Holds the string result codes that transaction steps pass to HiATCUtils.addMsg to report how
 * they ended, each formed as PSM plus five digits.
 */
package com.brinofen.psm;

/**
 * 商户资金分润错误码集合
 *
 */
public class HiPSMMessageCode {
    /**
     * AfterBSPDepositAgntFeeShare sends this code only when both its insert and its update return
     * a non-negative count.
     */
    public static final String PSM_SUCC = "PSM00000"; 		// 交易成功                

    /**
     * Sent when the BSP batch number in the message body is null, empty or whitespace.
     */
    public static final String GET_BAT_NO_ERR = "PSM00001";  // 取批次号错误

    public static final String MERC_FEE_NOT_EXIST = "PSM00002";           // 费率信息不存在
    
    public static final String UPD_RECORD_ERR = "PSM00003";  					// 更新记录错误                                 
    
    public static final String CRT_BAT_NO_ERR = "PSM00004";                // 创建批次号错误                               
    
    public static final String REG_BAT_ERR = "PSM00005";  					    // 登记批次错误 
    
    public static final String MERC_NOT_EXIST = "PSM00006";	 					// 商户信息不存在
    
    public static final String PARM_INP_ERR = "PSM00007";                 // 参数输入错误 
    
    public static final String INS_RECORD_ERR = "PSM00008";                 // 插入记录错误
   //============================= 業務代碼============================================ 
    public static final String FEE_PFSH_FAIL   = "PSM00009";   	                 // 商户费用分润失败
    
    public static final String CMP_FEE_ERR  = "PSM00011";   	                 // 费用核对错误   
    
    

}
