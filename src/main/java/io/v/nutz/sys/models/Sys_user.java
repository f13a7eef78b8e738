/*
 * Entity for a user in sys_user, which also serves as the Shiro principal after login. The realm
 * fetches it by loginname, links its unit and fills menus, then gives password and salt to a
 * SHA-256 matcher.
 */
package io.v.nutz.sys.models;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.One;
import org.nutz.dao.entity.annotation.Table;

/**
 * 用户
 */
@Data
@Table("sys_user")
@Accessors(chain = true)
public class Sys_user {

    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @Comment("工号")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String loginname;

    @Column
    @Comment("姓名")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String username;

    @Column
    @Comment("密码")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    private String password;

    @Column
    @Comment("盐")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String salt;

    @Column
    @Comment("单位ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unitid;

    /**
     * Filled only when fetchLinks is called with "unit", by matching unitid against Sys_unit's
     * key.
     */
    @One(field = "unitid")
    private Sys_unit unit;

    private List<Sys_menu> menus;
}
