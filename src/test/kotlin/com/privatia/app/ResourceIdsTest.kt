/*
 * Walks R's nested classes by reflection and, for each int field, asks the app's Resources for the
 * type name and entry name of that id; a mismatch fails with the field's name in the message.
 */
package com.privatia.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every id of the hand-written R must name the same resource in the aapt-built apk. */
@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {
    @Test
    fun handWrittenIdsMatchTheResourcesApk() {
        val res = ApplicationProvider.getApplicationContext<Context>().resources
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                // Fields that are not int are skipped; getInt(null) needs static fields.
                if (field.type != Int::class.javaPrimitiveType) continue
                val id = field.getInt(null)
                assertEquals("type of ${type.simpleName}.${field.name}", type.simpleName, res.getResourceTypeName(id))
                // Resource names with dots appear with underscores in field names, for example
                // Theme.App as Theme_App.
                assertEquals("name of ${type.simpleName}.${field.name}", field.name, res.getResourceEntryName(id).replace('.', '_'))
            }
        }
    }
}
