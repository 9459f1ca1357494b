/*
 * Holds a business card's text fields, avatar size, social links, buttons, layout options and
 * display mode, with a hand-written kotlinx serializer. Deserialize walks the JSON object's keys
 * in whatever order they arrive and matches each by name. A bad avatarSize or a bad social or
 * buttons array falls back to 0 or null rather than failing the whole card. Serialize writes a
 * field only when it differs from its initial value, unless the format asks for defaults. The
 * descriptor ties the two directions together: its element order gives the indices that serialize
 * writes.
 */
package ru.elvofen.app

import android.util.Log
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.Serializable
import kotlinx.serialization.Serializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlin.math.max

@Serializable
class VisitkaModel {
    /**
     * An empty string counts as unset: serialize leaves out any text field still equal to "".
     */
    var name: String = ""
    var email: String = ""
    var phone: String = ""
    var site: String = ""
    var avatar: String = ""
    var avatarSize: Int? = 0
    var post: String = ""
    var address: String = ""
    var social: Array<String>? = null
    var buttons: Array<FlaerButtonModel>? = null
    /**
     * The "vertical" and "on" initializers are repeated as the skip conditions in serialize, so a
     * change here must be made there too.
     */
    var layout: String = "vertical"
    var videoLocation: String = "on"
    var display_mode: Int? = 0

    @Serializer(forClass = VisitkaModel::class)
    companion object : KSerializer<VisitkaModel> {
        /**
         * Element order fixes the indices 0 to 12 that serialize passes; adding, removing or
         * reordering an element means updating the field list, both when branches and every index
         * in serialize.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ru.elvofen.app.VisitkaModel") {
            element<String>("name", isOptional = true)
            element<String>("email", isOptional = true)
            element<String>("phone", isOptional = true)
            element<String>("site", isOptional = true)
            element<String>("avatar", isOptional = true)
            element<Int?>("avatarSize", isOptional = true)
            element<String>("post", isOptional = true)
            element<String>("address", isOptional = true)
            element<Array<String>?>("social", isOptional = true)
            element<Array<FlaerButtonModel>?>("buttons", isOptional = true)
            element<String>("layout", isOptional = true)
            element<String>("videoLocation", isOptional = true)
            element<Int?>("display_mode", isOptional = true)
        }

        override fun deserialize(decoder: Decoder): VisitkaModel {
            val dec = decoder.beginStructure(descriptor)
            val visitka = VisitkaModel()

            // Keys are matched by name rather than by position, so fields may arrive in any order
            // and missing keys keep their initial values.
            loop@ while (true) {
                var i = -1
                try {
                    // decodeElementIndex returns -1 once the object is exhausted. If it throws,
                    // the exception is logged and i stays -1, which ends the loop with whatever
                    // was read so far.
                    i = dec.decodeElementIndex(descriptor)
                } catch (e: Exception) {
                    Log.w("deserialize", e.toString())
                }

                if (i == -1) break@loop
                val name = descriptor.getElementName(i)
                // Every element read is logged at warning level with its index and name, whether
                // or not it matches a branch below.
                Log.w("deserialize", "---$i: $name: unqnown---")

                when (name) {
                    "name" -> visitka.name = dec.decodeStringElement(descriptor, i)
                    "email" -> visitka.email = dec.decodeStringElement(descriptor, i)
                    "phone" -> visitka.phone = dec.decodeStringElement(descriptor, i)
                    "site" -> visitka.site = dec.decodeStringElement(descriptor, i)
                    "avatar" -> visitka.avatar = dec.decodeStringElement(descriptor, i)
                    "avatarSize" -> {
                        // The value is first tried as an int and then, if that throws, as a
                        // string. The larger of the two results is kept. For 64 the result is
                        // max(64, 0) = 64. For "120" it is max(0, 120) = 120. For -5 it is max(-5,
                        // 0) = 0, and if both reads fail it is 0.
                        var s = ""
                        var iVal: Int = 0
                        try {
                            iVal = dec.decodeIntElement(descriptor, i)
                        } catch (e: Exception) {
                            try {
                                s = dec.decodeStringElement(descriptor, i)
                            } catch (ex: Exception) {Log.w("deserialize", "---$name--- ${ex.toString()}")}
                        }
                        visitka.avatarSize = max(iVal, s.toIntOrNull() ?: 0)
                    }
                    "post" -> visitka.post = dec.decodeStringElement(descriptor, i)
                    "address" -> visitka.address = dec.decodeStringElement(descriptor, i)
                    "social" -> {
                        // A malformed social array leaves social null instead of failing the whole
                        // object: the value is read whole first, so the reader stays in step.
                        try {
                            visitka.social = (decoder as JsonDecoder).json.decodeFromJsonElement(
                                ListSerializer(String.serializer()),
                                dec.decodeSerializableElement(descriptor, i, JsonElement.serializer())
                            ).toTypedArray()
                        } catch (e: Exception) {
                            visitka.social = null
                        }
                    }
                    "buttons" -> {
                        try {
                            // The list is decoded as a whole, so one button that
                            // FlaerButtonModel's serializer rejects discards every button and
                            // leaves buttons null.
                            visitka.buttons = (decoder as JsonDecoder).json.decodeFromJsonElement(
                                ListSerializer(FlaerButtonModel.serializer()),
                                dec.decodeSerializableElement(descriptor, i, JsonElement.serializer())
                            ).toTypedArray()
                        } catch (e: Exception) {
                            visitka.buttons = null
                        }
                    }
                    "layout" -> visitka.layout = dec.decodeStringElement(descriptor, i)
                    "videoLocation" -> visitka.videoLocation = dec.decodeStringElement(descriptor, i)
                    "display_mode" -> visitka.display_mode = dec.decodeNullableSerializableElement(descriptor, i, Int.serializer())

                    else -> {
                        // other elements are skipped
                    }
                }
            }
            dec.endStructure(descriptor)

            return visitka
        }

        override fun serialize(encoder: Encoder, obj: VisitkaModel) {
            // Each block below writes one element when its value differs from the initial one, or
            // when shouldEncodeElementDefault returns true, for example with Json's
            // encodeDefaults.
            val output = encoder.beginStructure(descriptor)

            if (obj?.name != "" || output.shouldEncodeElementDefault(descriptor, 0)) {
                output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), obj?.name)
            }
            if (obj?.email != "" || output.shouldEncodeElementDefault(descriptor, 1)) {
                output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), obj?.email)
            }
            if (obj?.phone != "" || output.shouldEncodeElementDefault(descriptor, 2)) {
                output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), obj?.phone)
            }
            if (obj?.site != "" || output.shouldEncodeElementDefault(descriptor, 3)) {
                output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), obj?.site)
            }
            if (obj?.avatar != "" || output.shouldEncodeElementDefault(descriptor, 4)) {
                output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), obj?.avatar)
            }
            // A null avatarSize is not equal to 0, so it is written out as an explicit null.
            if (obj?.avatarSize != 0 || output.shouldEncodeElementDefault(descriptor, 5)) {
                output.encodeNullableSerializableElement(descriptor, 5, Int.serializer(), obj?.avatarSize)
            }
            if (obj?.post != "" || output.shouldEncodeElementDefault(descriptor, 6)) {
                output.encodeNullableSerializableElement(descriptor, 6, String.serializer(), obj?.post)
            }
            if (obj?.address != "" || output.shouldEncodeElementDefault(descriptor, 7)) {
                output.encodeNullableSerializableElement(descriptor, 7, String.serializer(), obj?.address)
            }
            // Only a null social is skipped. An empty array is not null, so it is written as [].
            if (obj?.social != null || output.shouldEncodeElementDefault(descriptor, 8)) {
                // This writes social as an array of strings, while deserialize reads it
                // back as a list of strings.
                output.encodeNullableSerializableElement(descriptor, 8, ArraySerializer(String::class, String.serializer()), obj?.social)
            }
            // Buttons follow the same rule: a null list is omitted and an empty one is written as
            // [].
            if (obj?.buttons != null || output.shouldEncodeElementDefault(descriptor, 9)) {
                output.encodeNullableSerializableElement(descriptor, 9, ArraySerializer(FlaerButtonModel::class, FlaerButtonModel.serializer()), obj?.buttons)
            }
            // layout "vertical" is skipped by default, while "horizontal" would be written.
            if (obj?.layout != "vertical" || output.shouldEncodeElementDefault(descriptor, 10)) {
                output.encodeNullableSerializableElement(descriptor, 10, String.serializer(), obj?.layout)
            }
            if (obj?.videoLocation != "on" || output.shouldEncodeElementDefault(descriptor, 11)) {
                output.encodeNullableSerializableElement(descriptor, 11, String.serializer(), obj?.videoLocation)
            }
            // As with avatarSize, a null display_mode is written as null, and deserialize reads
            // that back as null.
            if (obj?.display_mode != 0 || output.shouldEncodeElementDefault(descriptor, 12)) {
                output.encodeNullableSerializableElement(descriptor, 12, Int.serializer(), obj?.display_mode)
            }

            // Closes the object that beginStructure opened above.
            output.endStructure(descriptor)
        }
    }
}
