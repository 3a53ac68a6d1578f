// Plain stand-in for the push service's tag manager: the device's tags are kept in memory.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> result);
    }

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    /**
     * Tags stay only in memory, and callbacks run at once on the caller's thread, without a
     * server.
     */
    private final Set<String> tags = new LinkedHashSet<>();

    public void list(TagListCallBack callBack) {
        List<String> result;
        synchronized (tags) {
            result = new ArrayList<>(tags);
        }
        callBack.onMessage(true, result);
    }

    public void add(TCallBack callBack, String... newTags) {
        synchronized (tags) {
            tags.addAll(Arrays.asList(newTags));
        }
        callBack.onMessage(true, new ITagManager.Result());
    }
}
