package app.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Hands the email and password from EmailFormFragment to its activity; both null means cancelled.
 */
public class ProfileViewModel extends ViewModel {
    private final MutableLiveData<String> email = new MutableLiveData<>();
    private final MutableLiveData<String> password = new MutableLiveData<>();

    public LiveData<String> getEmail() {
        return email;
    }

    public void setEmail(String value) {
        // setValue must be called on the main thread; observers see only the latest value, not
        // each one set.
        email.setValue(value);
    }

    public LiveData<String> getPassword() {
        return password;
    }

    public void setPassword(String value) {
        password.setValue(value);
    }
}
