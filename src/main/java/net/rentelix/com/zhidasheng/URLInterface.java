/*
 * Shared address constants: two application pages that differ only in their type parameter, and a
 * base URL for API endpoints.
 */
package net.rentelix.com.zhidasheng;

/**
 * URL 接口
 *
 */
public interface URLInterface {

	/**信用卡申请*/
	String XINYONGKA_URL = "http://m.lender.example/mclient/apply_creditcard.aspx?type=0";
	
	/**贷款申请*/
	String DAIKUAN_URL = "http://m.lender.example/mclient/apply_creditcard.aspx?type=1";

	String BASE_URL = "https://api.payments.example/oss-transaction/general/";
}
