package uk.belrira.app.core.config

import org.junit.Assert.assertEquals
import org.junit.Test

/** AppConfig reads its base URL once, so this class sets it before anything touches AppConfig (each test class has its own JVM). */
class AppConfigTest {
    @Test
    fun aBaseUrlEndingInASlashAndAPathStartingWithOneJoinWithASingleSlash() {
        System.setProperty("belrira.apiBaseUrl", "http://localhost:8080/")
        assertEquals("http://localhost:8080/api/v1/auth/me", AppConfig.apiV1Url("/auth/me"))
    }
}
