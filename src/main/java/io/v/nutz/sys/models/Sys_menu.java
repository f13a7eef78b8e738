/*
 * Entity for a menu item in sys_menu. Vi looks up icons by href. The realm loads a user's menus
 * through their roles and grants each non-null permission string.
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
 * 菜单
 */
@Data
@Table("sys_menu")
@Accessors(chain = true)
public class Sys_menu {

    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @Comment("名称")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String name;

    /**
     * Vi compares this column against a page path with plain equality, so the stored value must
     * match the path exactly.
     */
    @Column
    @Comment("链接")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String href;

    @Column
    @Comment("图标")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String icon;

    /**
     * Null means the menu grants no Shiro permission.
     */
    @Column
    @Comment("权限标识")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String permission;
}
