/*
 * Entity for a unit in sys_unit. It is the target of Sys_user's unit link and one of
 * ProposalController's option lists.
 */
package io.v.nutz.sys.models;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 单位; 工会也是单位, unionid 指向本单位所属的工会
 */
@Data
@Table("sys_unit")
@Accessors(chain = true)
public class Sys_unit {

    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @Comment("名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    /**
     * Same width as the id column, so it can hold the key of any sys_unit row.
     */
    @Column
    @Comment("所属工会ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionid;
}
