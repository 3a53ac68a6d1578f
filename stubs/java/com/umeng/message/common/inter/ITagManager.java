// Plain stand-in for the push service's tag result type.
package com.umeng.message.common.inter;

import java.util.List;

public interface ITagManager {

    /** The outcome of a tag change: the tags held after it. */
    class Result {
        public final List<String> tags;

        public Result(List<String> tags) {
            this.tags = tags;
        }
    }
}
