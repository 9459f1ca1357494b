/*
 * Parses index and card JSON through Model.parseIndexModel and the kotlinx serializers. Unknown
 * keys are ignored at every level, malformed input yields null, and missing optional MetaModel
 * keys take their defaults. VisitkaModel accepts avatarSize as a number or a string, tolerates a
 * malformed social list, and leaves default-valued fields out when encoding.
 */
package ru.elvofen.app

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelTest {

    @Test
    fun indexWithUnknownKeysParses() {
        // Unknown keys at three levels ("extra", "future", "unknown") must not stop parsing.
        val model = Model.parseIndexModel(
            """{"meta":{"id":"id42","name":"Альбом","category":2,"extra":1},"hash":"h1","future":[1],
               "company":{"id":3,"userFrendlyName":"Студия","unknown":"x"},
               "arMap":[{"marker_i":0,"mediaContent":[1]}],
               "mediaTable":[{"relativePath":"m.jpg","type":1,"size":10,"modified_date":"d"},
                             {"relativePath":"v.mp4","type":2,"size":20,"modified_date":"d"}]}"""
        )!!
        assertEquals("id42", model.meta.id)
        assertEquals("Альбом", model.meta.name)
        assertEquals(2, model.meta.category)
        assertEquals("h1", model.hash)
        assertEquals("Студия", model.company!!.userFrendlyName)
        assertEquals(1, model.arMap!![0].mediaContent[0])
        assertEquals("v.mp4", model.mediaTable!![1].relativePath)
    }

    @Test
    fun malformedIndexGivesNull() {
        // The truncated array makes parseIndexModel return null rather than throw.
        assertNull(Model.parseIndexModel("""{"meta":{"id":"1"},"arMap":[}"""))
    }

    @Test
    fun metaWithoutOptionalKeysTakesDefaults() {
        // A plain Json instance with default settings, so these values come from the model's own
        // defaults.
        val meta = Json.decodeFromString(MetaModel.serializer(), """{"id":"7"}""")
        assertEquals("", meta.name)
        assertEquals(0, meta.cloud)
        assertEquals(-1, meta.companyId)
        assertEquals(false, meta.disabled)
        assertNull(meta.data)
    }

    @Test
    fun visitkaReadsAvatarSizeAsIntOrString() {
        // VisitkaModel's companion object serves as its serializer; the quoted "48" and the bare
        // 48 both end up as the int 48.
        assertEquals(48, Json.decodeFromString(VisitkaModel, """{"avatarSize":"48"}""").avatarSize)
        assertEquals(48, Json.decodeFromString(VisitkaModel, """{"avatarSize":48}""").avatarSize)
    }

    @Test
    fun malformedSocialLeavesSocialNullAndKeepsTheRest() {
        val visitka = Json.decodeFromString(VisitkaModel, """{"social":[1,{"a":2}],"name":"Иван"}""")
        // Only the bad field is dropped; "name", which follows it, is still read.
        assertNull(visitka.social)
        assertEquals("Иван", visitka.name)
    }

    @Test
    fun cardDataKeepsDisplayModeAndTheKeysAfterIt() {
        // display_mode comes first in data, and the keys after it are still read.
        val visitka = Model.parseIndexModel("""{"meta":{"id":"7","data":{"display_mode":2,"name":"Иван"}}}""")!!.meta.data!!
        assertEquals(2, visitka.display_mode)
        assertEquals("Иван", visitka.name)
    }

    @Test
    fun encodingSkipsDefaultFields() {
        val visitka = VisitkaModel()
        visitka.name = "Иван"
        visitka.layout = "horizontal"
        // Only the two fields set away from their defaults appear, name before layout.
        assertEquals("""{"name":"Иван","layout":"horizontal"}""", Json.encodeToString(VisitkaModel, visitka))
    }
}
