package com.calrira.wiz

/** 卡片 = 设置行列表。 */
data class CardSpec(
  val rows: List<RowSpec>
)
