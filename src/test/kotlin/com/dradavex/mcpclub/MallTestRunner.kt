package com.dradavex.mcpclub

import com.dradavex.mcpclub.server.MallServer
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/**
 * Robolectric runner that starts the local server once for the whole test JVM, before any app class is loaded,
 * and points the app at it (system property mcp.server). Tests add or replace data files in the folder named by
 * the system property mcp.testdata, which the server reads before its data folder (-Dmcp.data, default
 * stubs/server/data).
 */
class MallTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    companion object {
        /**
         * A companion init runs once, when the runner class is first loaded, so every test class
         * in the JVM shares one server and one test-data folder.
         */
        init {
            val testData = Files.createTempDirectory("mcp-testdata").toFile()
            val server = MallServer(testData, File(System.getProperty("mcp.data", "stubs/server/data"))).start(0)
            System.setProperty("mcp.testdata", testData.path)
            System.setProperty("mcp.server", server.baseUrl())
        }
    }
}
