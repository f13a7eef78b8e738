/*
 * Maps one suggestion record to a database table through Nutz DAO annotations, with Lombok
 * generating chainable setters, getters, equals, hashCode and toString. Plain columns hold the
 * text, submitter details, flags and the ids of related records, while the @One fields resolve
 * those ids into the linked Audit, ProposalUndertake and ProposalType objects. Those linked
 * objects are not columns themselves and are filled only when the DAO fetches links. Because
 * equals and hashCode call the superclass, fields inherited from BaseModel also count in
 * comparisons.
 */
package io.v.nutz.offerAdvice.model;

import cn.wizzer.framework.base.model.BaseModel;

import io.v.nutz.modules.models.Audit;
import io.v.nutz.proposal.models.ProposalType;
import io.v.nutz.proposal.models.ProposalUndertake;
import io.v.nutz.sys.models.Sys_file;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.One;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.interceptor.annotation.PrevInsert;

/**
 * 建议提案
 */
@Data
@Table
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
@ToString
public class OfferAdvice extends BaseModel {

    @Name
    @Comment("id")
    @PrevInsert(uu32 = true)
    private String id;

    /**
     * 主题
     */
    @Column
    @Comment("主题")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String subjectName;

    /**
     * 提案类型
     */
    @Column
    @Comment("提案类型")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String typeId;

    /**
     * 创建人ID
     */
    @Column
    @Comment("创建人ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String createUserId;

    /**
     * 创建人工号
     */
    @Column
    @Comment("创建人工号")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String createLoginName;

    /**
     * 创建人姓名
     */
    @Column
    @Comment("创建人姓名")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String createUserName;
    /**
     * 创建时间
     */
    @Column
    @Comment("创建时间")
    @ColDefine(type = ColType.DATETIME)
    private Date createTime;
    /**
     * 创建人单位
     */
    @Column
    @Comment("创建人单位")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String createUnitId;

    /**
     * 创建人工会
     */
    @Column
    @Comment("创建人工会")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String createUnionId;

    /**
     * 案由
     */
    @Column
    @Comment("案由")
    @ColDefine(type = ColType.TEXT)
    private String brief;


    /**
     * 建议措施
     */
    @Column
    @Comment("建议措施")
    @ColDefine(type = ColType.TEXT)
    private String measures;

    /**
     * 状态，取值见 OfferAdviceState
     */
    @Column
    @Comment("状态")
    @ColDefine(type = ColType.INT, width = 4)
    private Integer stateCode;

    /**
     * The whole attachment list is serialized into one MySQL JSON column rather than a child
     * table, so adding or removing a file means saving the full list again.
     */
    @Column
    @Comment("附件")
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<Sys_file> files;

    /**
     * 校工会建议是否公示
     */
    @Column
    @Comment("校工会建议是否公示")
    @ColDefine(type = ColType.BOOLEAN)
    private Boolean schoolUnionPublicity;

    /**
     * 是否公示
     */
    @Column
    @Comment("是否公示")
    @ColDefine(type = ColType.BOOLEAN)
    private Boolean publicity;

    /**
     * 校工会审核id
     */
    @Column
    @Comment("校工会审核ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String schoolUnionAuditId;

    /**
     * 承办单位
     */
    @Column
    @Comment("承办单位ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String undertakeUnitId;

    /**
     * 领导审核id
     */
    @Column
    @Comment("领导审核ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String leaderAuditId;


    /**
     * 是否提交
     */
    @Column
    @Comment("是否提交")
    @ColDefine(type = ColType.BOOLEAN)
    private Boolean isSubmit;

    /**
     * 校工会审核
     */
    @One(field = "schoolUnionAuditId")
    private Audit schoolUnionAuditInfo;

    /**
     * 领导审核
     */
    @One(field = "leaderAuditId")
    private Audit leaderAuditInfo;

    /**
     * 承办单位
     */
    @One(field = "undertakeUnitId")
    private ProposalUndertake underTakeInfo;

    /**
     * Resolved from typeId only when links are fetched; the stored reference lives in typeId, not
     * in this field.
     */
    @One(field = "typeId")
    private ProposalType type;
}
