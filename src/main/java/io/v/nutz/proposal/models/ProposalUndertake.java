/*
 * Entity for an undertaking unit in proposal_undertake; ProposalController lists all of its rows
 * as drop-down options.
 */
package io.v.nutz.proposal.models;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 承办单位
 */
@Data
@Table("proposal_undertake")
@Accessors(chain = true)
public class ProposalUndertake {

    /**
     * The 32-character string key has no generator annotation, so it must be set before the row is
     * inserted.
     */
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @Comment("名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;
}
