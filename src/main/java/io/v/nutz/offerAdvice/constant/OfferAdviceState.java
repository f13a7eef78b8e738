package io.v.nutz.offerAdvice.constant;

/**
 *  建议献策状态码
 */
public interface OfferAdviceState {
	/** 未提交： 用户刚刚新建或修改，尚未提交 */
	Integer unSubmitted = 4000;
	/** 待校工会审核 */
	Integer awaitSchoolUnionAudit = 4005;
	/** 校工会审核不通过: 终态 */
	Integer schoolUnionAuditReject = 4010;
	/** 待分管校领导审核*/
	Integer awaitLeaderAudit = 4015;
	/** 审核通过: 终态 */
	Integer auditPass = 4020;
}
