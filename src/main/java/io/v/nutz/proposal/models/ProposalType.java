/*
 * Entity for a proposal type in proposal_type, with a string key of up to 32 characters and a name
 * of up to 50.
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
 * 提案类型
 */
@Data
@Table("proposal_type")
@Accessors(chain = true)
public class ProposalType {

    /**
     * The key has no generator annotation, unlike Audit's, so the id must be supplied before
     * insert.
     */
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @Comment("类型名称")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String typeName;
}
