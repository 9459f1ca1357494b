/*
 * Runs a ticket form through TicketViewModel and data binding. onCreateView inflates the binding
 * and attaches the view model; onActivityCreated then observes the form fields, wires the buttons
 * and validates the email-or-phone field. Each field change re-evaluates whether submit is enabled
 * and redraws the binding. A submit tap observes the LiveData that submit returns, copying its
 * status and error text into the view model until a final status arrives.
 */
package ru.elvofen.app.ticket

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputEditText

import ru.elvofen.app.R
import ru.elvofen.app.databinding.TicketFragmentBinding
import ru.elvofen.app.hideKeyboard
import ru.elvofen.app.ticket.API.TicketAPIResponseWrapper

class TicketFragment : androidx.fragment.app.Fragment() {

	companion object {
		fun newInstance() = TicketFragment()
	}

	/**
	 * Set in onCreateView; onActivityCreated and every listener use it, so the view must already
	 * exist.
	 */
	lateinit var binding: TicketFragmentBinding

	private lateinit var viewModel: TicketViewModel

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		binding = DataBindingUtil.inflate(
				inflater,
				R.layout.ticket_fragment,
				container,
				false
		)
		binding.lifecycleOwner = viewLifecycleOwner
		// ViewModelProviders.of(this) gives the instance scoped to this fragment, so the binding
		// and the viewModel field assigned below refer to the same object.
		binding.viewModel = ViewModelProviders.of(this).get(TicketViewModel::class.java)
		return binding.root
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		viewModel = ViewModelProviders.of(this).get(TicketViewModel::class.java)
		var observer = object : Observer<String> {
			override fun onChanged(s: String?) {
				viewModel.updateEnabledStateOfSubmitButton()
				// invalidateAll makes every binding expression re-evaluate, which also picks up
				// plain properties such as status that the binding does not track.
				binding?.invalidateAll()
			}
		}
		var observerPhoneOrEmail = object : Observer<String> {
			override fun onChanged(s: String?) {
				viewModel.updateEnabledStateOfSubmitButton()
				// Clears the error only when one is shown and the value now passes; errors
				// themselves are raised only by the focus listener below.
				if (requireView().findViewById<CustomTextInputLayout>(R.id.emailOrPhoneLayout).error != null && viewModel.emailOrPhoneIsOk) {
					// Чистим ошибку!
					requireView().findViewById<CustomTextInputLayout>(R.id.emailOrPhoneLayout).error =
							null
					requireView().findViewById<CustomTextInputLayout>(R.id.emailOrPhoneLayout).isErrorEnabled =
							false
				}
				binding?.invalidateAll()
			}
		}
		viewModel.userName.observe(viewLifecycleOwner, observer)
		viewModel.message.observe(viewLifecycleOwner, observer)
		viewModel.phoneOrEmail.observe(viewLifecycleOwner, observerPhoneOrEmail)
		viewModel.city.observe(viewLifecycleOwner, observer)

		requireView().findViewById<Button>(R.id.submitButton).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				activity?.run { hideKeyboard() }
				// Each tap observes the LiveData that this call to submit() returns, until its
				// SUCCESS or ERROR.
				val result = viewModel.submit()
				result.observe(viewLifecycleOwner, object : Observer<TicketAPIResponseWrapper> {
					override fun onChanged(ticketAPIResponseWrapper: TicketAPIResponseWrapper?) {
						viewModel.status = ticketAPIResponseWrapper!!.status
						viewModel.errorMessage.value = ticketAPIResponseWrapper.errorDescription
						binding?.invalidateAll()
						// Any status other than SENDING ends the observation. A stream of SENDING
						// then SUCCESS keeps the observer after the first value and removes it
						// after the second.
						if (viewModel.status != TicketStatus.SENDING) result.removeObserver(this)
					}
				})
			}
		});
		requireView().findViewById<TextView>(R.id.tryAgainWhenError).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				viewModel.invalidateAfterError()
				binding?.invalidateAll()
			}
		});
		requireView().findViewById<TextView>(R.id.tryAgainWhenSuccess).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				viewModel.invalidateAfterSuccess()
				binding?.invalidateAll()
			}
		});
		requireView().findViewById<TextInputEditText>(R.id.emailOrPhone).setOnFocusChangeListener(object : View.OnFocusChangeListener {
			override fun onFocusChange(v: View, hasFocus: Boolean) {
				// The error appears only when focus leaves the field with an invalid value and no
				// error is shown yet, so typing alone never raises it.
				if (requireView().findViewById<CustomTextInputLayout>(R.id.emailOrPhoneLayout).error == null && !hasFocus && !viewModel.emailOrPhoneIsOk) {
					requireView().findViewById<CustomTextInputLayout>(R.id.emailOrPhoneLayout).error =
							context?.getString(R.string.not_like_phone)
				}
			}
		});
		Log.w("request", " onActivityCreated end")
	}

}
