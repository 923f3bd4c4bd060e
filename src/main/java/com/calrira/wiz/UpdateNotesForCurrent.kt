package com.calrira.wiz

// 当前版本的更新说明。
internal val updateNotesForCurrent get() = Update.notesForCurrent()
