package com.jaltetix.charts.jobs

import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.modules.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class SignInTest {
    @Test
    fun silentSignInOpensTheMainScreen() {
        val main = Host.signIn()
        assertEquals(MainActivity::class.java, main.javaClass)
    }
}
