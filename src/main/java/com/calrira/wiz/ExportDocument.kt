/*
 * Forwards a document export for the context and URI to exportTo.
 */
package com.calrira.wiz

import android.content.Context
import android.net.Uri

internal suspend fun exportDocument(ctx: Context, uri: Uri) = exportTo(ctx, uri)
