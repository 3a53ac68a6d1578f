// Plain stand-in for the push service's tag result type.
package com.umeng.message.common.inter;

public interface ITagManager {

    /** The outcome of a tag change. */
    class Result {
    }
}
