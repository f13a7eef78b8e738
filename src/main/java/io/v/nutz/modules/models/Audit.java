/*
 * Database entity for one audit record: the auditor's id, name and login name, the audit time, and
 * whether the item passed.
 */
package io.v.nutz.modules.models;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.interceptor.annotation.PrevInsert;

/**
 * 审核记录
 */
@Data
@Table("audit")
@Accessors(chain = true)
public class Audit {

    @Name
    @Comment("id")
    @PrevInsert(uu32 = true)
    private String id;

    @Column
    @Comment("审核人ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String auditor;

    @Column
    @Comment("审核时间")
    @ColDefine(type = ColType.DATETIME)
    private Date auditTime;

    /**
     * The auditor's name and login name are stored on the record itself, so a read needs no join
     * to sys_user.
     */
    @Column
    @Comment("审核人姓名")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String username;

    @Column
    @Comment("审核人工号")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String loginname;

    /**
     * This is a Boolean wrapper, so the column can be null as well as true or false.
     */
    @Column
    @Comment("是否通过")
    @ColDefine(type = ColType.BOOLEAN)
    private Boolean pass;
}
