/*
 * Collects a new account's details from a form and submits them. onCreate fills the title and
 * country spinners from string-array resources and registers this activity as their selection
 * listener and as the create button's click listener; onItemSelected keeps the chosen texts in two
 * fields. onClick validates the fields in a fixed order and stops at the first problem, showing an
 * InvalidDataDialog and focusing that field. When every check passes, it shows a progress dialog
 * and hands a JSONObject of the form values to SignUpTask, which is constructed with this
 * activity.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONException;
import org.json.JSONObject;
import org.norlavan.cepdigitallib.R;

public class SignUp extends FragmentActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	private String selectedCountry;
	private String selectedTitle;
	ProgressDialog progressDialog;
	String accountEmail;
	String country;
	String fullName;
	
	/**
	 * These placeholder texts are what validation treats as "nothing chosen" until onItemSelected
	 * stores a different item.
	 */
	public SignUp() {
		super();
		selectedCountry = "Select a country";
		selectedTitle = "Select a title";
	}

	/**
	 * One listener serves both spinners, so the spinner's view id decides which field is updated.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Remember the selected country or title
        switch(parent.getId()) {
        case R.id.country_list:
        	// The item's text is stored, not its position, and it is later sent as-is in the JSON.
        	selectedCountry = parent.getItemAtPosition(position).toString();
        	
        	break;
        case R.id.title_list:
        	selectedTitle = parent.getItemAtPosition(position).toString();
        	    	
        	break;
        default:
        	break;        	
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
      // Nothing to do
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		
		Spinner countrySpinner = (Spinner) findViewById(R.id.country_list);
		Spinner titleSpinner = (Spinner) findViewById(R.id.title_list);
		Button btCreateAccount = (Button) findViewById(R.id.create_account);
		
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter.createFromResource(this,
		        R.array.countries, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		countrySpinner.setAdapter(countryAdapter);
		// Registering the activity here is what routes country selections into selectedCountry.
		countrySpinner.setOnItemSelectedListener(this);

		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> titleAdapter = ArrayAdapter.createFromResource(this,
		        R.array.title, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		titleSpinner.setAdapter(titleAdapter);
		titleSpinner.setOnItemSelectedListener(this);
		
		// The activity's onClick is the only click handling for the create button.
		btCreateAccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Spinner title = (Spinner) findViewById(R.id.title_list);
		EditText firstName = (EditText) findViewById(R.id.first_name);
		EditText lastName = (EditText) findViewById(R.id.last_name);
		EditText email = (EditText) findViewById(R.id.email);
		EditText password = (EditText) findViewById(R.id.password);
		EditText phoneNo = (EditText) findViewById(R.id.phone_no);
		EditText churchName = (EditText) findViewById(R.id.church_name);
		EditText zone = (EditText) findViewById(R.id.zone_region);
		Spinner spinnerCountry = (Spinner) findViewById(R.id.country_list);
		
		// Set by whichever check fails first; a single click shows at most one dialog.
		boolean validationFail = false;
		
		// Codes passed to InvalidDataDialog: 20 title, 1 first name, 2 last name, 3 email, 4
		// password, 5 phone, 21 church, 22 zone, 6 country, 7 email format. Text fields are
		// trimmed first, so an entry of only spaces counts as empty.
		if (selectedTitle.equals("Select a title")) {
			InvalidDataDialog invalidDataDialog = new InvalidDataDialog(this, 20);
			invalidDataDialog.show(getSupportFragmentManager(), "InvalidDataDialog");
			
			title.requestFocus();
			validationFail = true;
		} else if(firstName.getText().toString().trim().length() < 1) {
			InvalidDataDialog invalidDataDialog = new InvalidDataDialog(this, 1);
			invalidDataDialog.show(getSupportFragmentManager(), "InvalidDataDialog");
			
			firstName.requestFocus();
			validationFail = true;
		} else if (lastName.getText().toString().trim().length() < 1) {
			InvalidDataDialog invalidDataDialog = new InvalidDataDialog(this, 2);
			invalidDataDialog.show(getSupportFragmentManager(), "InvalidDataDialog");
			
			lastName.requestFocus();
			validationFail = true;
		} else if (email.getText().toString().trim().length() < 1) {
			InvalidDataDialog invalidDataDialog = new InvalidDataDialog(this, 3);
			invalidDataDialog.show(getSupportFragmentManager(), "InvalidDataDialog");
			
			email.requestFocus();
			validationFail = true;
		} else if (password.getText().toString().trim().length() < 1) {
			InvalidDataDialog invalidDataDialog = new InvalidDataDialog(this, 4);
			invalidDataDialog.show(getSupportFragmentManager(), "InvalidDataDialog");
			
			password.requestFocus();
			validationFail = true;
		} else if (phoneNo.getText().toString().trim().length() < 1) {
			InvalidDataDialog invalidDataDialog = new InvalidDataDialog(this, 5);
			invalidDataDialog.show(getSupportFragmentManager(), "InvalidDataDialog");
			
			phoneNo.requestFocus();
			validationFail = true;
		} else if (churchName.getText().toString().trim().length() < 1) {
			InvalidDataDialog invalidDataDialog = new InvalidDataDialog(this, 21);
			invalidDataDialog.show(getSupportFragmentManager(), "InvalidDataDialog");
			
			churchName.requestFocus();
			validationFail = true;
		} else if (zone.getText().toString().trim().length() < 1) {
			InvalidDataDialog invalidDataDialog = new InvalidDataDialog(this, 22);
			invalidDataDialog.show(getSupportFragmentManager(), "InvalidDataDialog");
			
			zone.requestFocus();
			validationFail = true;
		} else if (selectedCountry.equals("Select a country")) {
			InvalidDataDialog invalidDataDialog = new InvalidDataDialog(this, 6);
			invalidDataDialog.show(getSupportFragmentManager(), "InvalidDataDialog");
			
			spinnerCountry.requestFocus();
			validationFail = true;
		} else if (email.getText().toString().trim().length() > 0) {
			// This is reached only when every earlier check passed, so the email is already
			// non-empty; the trimmed text must match Patterns.EMAIL_ADDRESS, so e.g. "abc" fails
			// with code 7.
			if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
				InvalidDataDialog invalidDataDialog = new InvalidDataDialog(this, 7);
				invalidDataDialog.show(getSupportFragmentManager(), "InvalidDataDialog");
				
				email.requestFocus();
				validationFail = true;
			}
		}

		if (!validationFail) {
			// The progress dialog is package-visible and is shown before the request starts.
			progressDialog = ProgressDialog
					.show(
							this,
							getString(R.string.app_name),
							"Processing account creation", true);

			SignUpTask signUp = new SignUpTask(this);
			
			// Validation used trimmed text, but the values sent here are the untrimmed field
			// contents.
			JSONObject account = new JSONObject();
			
			try {
				account.put("title", selectedTitle);
				account.put("firstName", firstName.getText().toString());
				account.put("lastName", lastName.getText().toString());
				account.put("email", email.getText().toString());
				account.put("password", password.getText().toString());
				account.put("phoneNo", phoneNo.getText().toString());
				account.put("churchName", churchName.getText().toString());
				account.put("zoneRegion", zone.getText().toString());
				account.put("country", selectedCountry);
				
				// The task runs only when every put succeeded; on a JSONException the stack trace
				// is printed instead.
				signUp.execute(account);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
