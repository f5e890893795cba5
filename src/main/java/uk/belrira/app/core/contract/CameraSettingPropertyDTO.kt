package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * One camera property.
 */
@Serializable
data class CameraSettingPropertyDTO(
    val id: String,
    val label: String,
    val current: Int,
    val currentLabel: String = "",
    val writable: Boolean = false,
    val note: String? = null,
    val group: String? = null,
    val options: List<CameraSettingOptionDTO> = emptyList(),
    val min: Int? = null,
    val max: Int? = null,
) {
    /** Map a value to its human label, falling back to the raw number. */
    fun optionLabel(value: Int): String =
        options.firstOrNull { it.value == value }?.label ?: value.toString()
}
