/*
 * Plain attachment value holding id, name and url, with no table mapping.
 */
package io.v.nutz.sys.models;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 附件, 存于建言献策的 JSON 列中
 */
@Data
@Accessors(chain = true)
public class Sys_file {
    private String id;
    private String name;
    private String url;
}
