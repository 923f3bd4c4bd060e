/*
 * Forwards a document import for the context and URI to importFrom.
 */
package com.calrira.wiz

import android.content.Context
import android.net.Uri

internal suspend fun importDocument(ctx: Context, uri: Uri) = importFrom(ctx, uri)
