package com.galmefen.piano.keyboard.boarding.model

import com.google.gson.Gson
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

/** The stubs' onboarding file read as the app reads it: intro texts, questions in order, answer actions. */
class OnBoardingModelTest {

    @Test
    fun parsesIntroQuestionsAndActions() {
        val json = File("../stubs/files/onboarding/landscape.json").readText()
        val model = Gson().fromJson(json, OnBoardingModel::class.java)
        assertEquals("Let's start", model.mainButton?.text)
        assertEquals(listOf("Have you played the piano before?", "What will you play on?", "How much time a day?"),
            model.questions?.map { it.titleText })
        val answer = model.questions!![1].answers!![0]!!
        assertEquals("A real piano", answer.text)
    }
}
