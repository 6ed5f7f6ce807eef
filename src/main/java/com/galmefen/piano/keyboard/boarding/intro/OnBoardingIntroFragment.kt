/*
 * Shows the onboarding intro: it reads the model from its arguments, fills the title, body and
 * button from it, and reports the button press to the host activity. The host must implement
 * OnBoardingListener, which onAttach checks. onCreate wraps the model in modelHolder, and
 * onViewCreated, which runs after it, reads it.
 */
package com.galmefen.piano.keyboard.boarding.intro

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.boarding.model.OnBoardingModel
import com.galmefen.piano.keyboard.common.PABaseFragment
import com.galmefen.piano.keyboard.databinding.FragmentOnBoardingIntroBinding
import logging.AppLogger
import onboarding.ModelHolder
import onboarding.OnBoardingListener

class OnBoardingIntroFragment : PABaseFragment(R.layout.fragment_on_boarding_intro) {
    var listener: OnBoardingListener? = null
    private val binding by FragmentViewUtils.viewBinding(this, FragmentOnBoardingIntroBinding::bind)

    private var modelHolder: ModelHolder? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that is not an OnBoardingListener fails here at attach time, with its name in
            // the message.
            listener = context as OnBoardingListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                activity.toString() + " must implement " + OnBoardingListener::class.simpleName + " " + e
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle skips this block, leaving modelHolder null with nothing logged; a bundle
        // without a usable model logs and pops the back stack.
        arguments?.apply {
            (getSerializable(ARG_ON_BOARDING_MODEL) as? OnBoardingModel)?.takeAsArg()
                ?: run {
                    AppLogger.error("failed to initiate fragment, missing argument $ARG_ON_BOARDING_MODEL")
                    activity?.supportFragmentManager?.run {
                        popBackStack()
                    }
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // With no model, the layout's own texts stay, but the button is still wired.
            modelHolder?.apply {
                fun updateView(textView: TextView, textComponent: OnBoardingModel.CustomizedComponent?) {
                    // A missing component leaves the layout text, and the colour changes only when
                    // one is given.
                    textComponent?.let {
                        textView.text = it.text
                        it.color?.let { color -> textView.setTextColor(color.toArgb()) }
                    }
                }

                updateView(introTitle, model.mainTitle)
                updateView(introBody, model.mainBody)
                model.mainButton?.let {
                    // Only the button text comes from the model; its colour is never set from it.
                    introButton.text = it.text
                }
            }

            introButton.setOnClickListener {
                // The host finds this fragment by its class-name tag, so the tag used when the
                // fragment is added must stay that name.
                listener?.onButtonClick()
            }
        }
    }

    private fun OnBoardingModel.takeAsArg() {
        modelHolder = ModelHolder(this)
    }

    companion object {
        /**
         * The activity stores the model under this same key.
         */
        const val ARG_ON_BOARDING_MODEL = "arg_on_boarding_model"
    }
}
