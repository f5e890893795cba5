/*
 * Serializable pair of an integer camera setting value and its text label.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class CameraSettingOptionDTO(val value: Int, val label: String)
