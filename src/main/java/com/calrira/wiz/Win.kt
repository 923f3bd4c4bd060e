/*
 * Reads task and activity data from window-manager objects by reflection. Each function tries
 * several field or method names in a fixed order and takes the first value of the expected type.
 * taskPkg, taskUid and taskTopClass fall back on taskAct for the top activity. taskId falls back
 * on actTask when it is handed an activity instead of a task. When nothing matches, the result is
 * -1, 0 or null.
 */
package com.calrira.wiz

import android.content.ComponentName

/** 窗口任务（com.android.server.wm.Task 等）的反射读取：id、包名、uid、顶部 Activity、小窗状态。 */
class Win {
    companion object {
        /** 任务 id；传入数字时就是它本身，传入 ActivityRecord 时取其所属任务。取不到返回 -1。 */
        fun taskId(t: Any?): Int {
            if (t == null) return -1
            if (t is Number) return t.toInt()
            // Example: a task whose mTaskId field holds 42 returns 42 here, before any method is
            // called.
            for (f in arrayOf("mTaskId", "taskId")) (Rt.get(t, f) as? Number)?.let { return it.toInt() }
            (Rt.callNoArgQ(t, "getTaskId") as? Number)?.let { return it.toInt() }
            val task = actTask(t)
            // This line is reached when t is an activity record with no id of its own. The
            // identity check stops endless recursion when the lookup returns t itself.
            return if (task != null && task !== t) taskId(task) else -1
        }

        /** 任务的包名：realActivity，其次顶部 Activity 的包名，其次对象自带的 packageName。 */
        fun taskPkg(t: Any?): String? {
            if (t == null) return null
            for (f in arrayOf("realActivity", "baseActivity", "topActivity")) {
                (Rt.get(t, f) as? ComponentName)?.packageName?.let { return it }
            }
            (Rt.get(taskAct(t), "packageName") as? String)?.let { return it }
            return Rt.get(t, "packageName") as? String
        }

        /** 任务顶部未结束的 Activity（ActivityRecord）。 */
        fun taskAct(t: Any?): Any? {
            if (t == null) return null
            // The first non-null result of these three method names wins, tried in this order.
            return Rt.callNoArgQ(t, "getTopNonFinishingActivity")
                ?: Rt.callNoArgQ(t, "topRunningActivity")
                ?: Rt.callNoArgQ(t, "getTopMostActivity")
        }

        /** 任务的 uid（effectiveUid，其次顶部 Activity 的 uid）；取不到返回 -1。 */
        fun taskUid(t: Any?): Int {
            if (t == null) return -1
            (Rt.get(t, "effectiveUid") as? Number)?.let { return it.toInt() }
            (Rt.callNoArgQ(taskAct(t), "getUid") as? Number)?.let { return it.toInt() }
            return -1
        }

        /** ActivityRecord 所属任务。 */
        fun actTask(r: Any?): Any? {
            if (r == null) return null
            // The getTask method comes first, then the task field, then mTask.
            return Rt.callNoArgQ(r, "getTask") ?: Rt.get(r, "task") ?: Rt.get(r, "mTask")
        }

        /** 同一对象，或 id 相同且为正。 */
        fun sameTask(a: Any?, b: Any?): Boolean {
            if (a == null || b == null) return false
            if (a === b) return true
            val id = taskId(a)
            // Requiring a positive id keeps two unresolved objects, which both give -1, from
            // counting as the same task.
            return id > 0 && id == taskId(b)
        }

        /** 小窗缩放状态：task.getWrapper().getExtImpl() 的 flexibleZoomState；不是小窗或取不到为 0。 */
        fun zoomState(t: Any?): Int {
            if (t == null) return 0
            // A missing link anywhere in the getWrapper, then getExtImpl chain ends in 0.
            val ext = Rt.callNoArgQ(Rt.callNoArgQ(t, "getWrapper"), "getExtImpl") ?: return 0
            val v = Rt.callNoArgQ(ext, "getFlexibleZoomState") ?: Rt.get(ext, "mFlexibleZoomState")
            return (v as? Number)?.toInt() ?: 0
        }

        /** 标题栏（FlexibleCaptionView）对应的任务：先查登记，再读它的 mTask。 */
        fun capTask(cap: Any?): Any? {
            if (cap == null) return null
            return CapR.task(cap) ?: Rt.get(cap, "mTask")
        }

        /** 顶部 Activity 的类名。 */
        fun taskTopClass(t: Any?): String? {
            val act = taskAct(t) ?: return null
            (Rt.get(act, "mActivityComponent") as? ComponentName)?.className?.let { return it }
            return Rt.get(Rt.get(act, "info"), "name") as? String
        }
    }
}
