package com.calrira.wiz

import unnamed.Icon

internal data class Feature(val title: String, val subtitle: String, val page: Int, val icon: Icon)
