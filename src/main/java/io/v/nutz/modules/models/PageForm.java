/*
 * Holds paging parameters, which default to page one with ten rows.
 */
package io.v.nutz.modules.models;

import lombok.Data;

/**
 * 分页参数
 */
@Data
public class PageForm {
    private int pageNumber = 1;
    private int pageSize = 10;
}
