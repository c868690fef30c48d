/*
 * Checks that ErrorMessageFormatter turns SDK errors into a title and a detail text from the app's
 * resources, with the error's reference filled into the detail. Each case builds an error with
 * MobileSdkErrorFactory, formats it for a module and compares both texts through assertText.
 */
package app.error;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.norlenex.nubo.R;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessageFormatterTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();
    /**
     * The doorbell module's number is passed as the module for the general format cases, and the
     * reference strings expected for it are fixed verbatim.
     */
    private final int doorbell = MobileSdkError.MobileSdkModule.DOORBELL.value();

    @Test
    public void textsByCodeNameTheSubcodeOrTheModulesReference() {
        // Three codes take three paths: the error with a subcode gets the duplicate-resource
        // texts, code 14 the camera-never-online texts, and code 1 the generic unexpected-error
        // texts.
        assertText(R.string.WizardErrorDuplicateResourceTitle, resources.getString(R.string.WizardErrorDuplicateResourceMessage, "2.a.3.5.20"),
                ErrorMessageFormatter.format(resources, MobileSdkErrorFactory.getErrorByCode(2, 5, 3, "20", "taken"), doorbell));
        assertText(R.string.FailedAddingCamera, resources.getString(R.string.WizardErrorCameraNeverComesOnlineMessage, "1.a.3.14"),
                ErrorMessageFormatter.format(resources, MobileSdkErrorFactory.getErrorByCode(14), doorbell));
        assertText(R.string.SomethingWentWrong, resources.getString(R.string.WizardErrorUnexpectedErrorMessage, "1.a.3.1"),
                ErrorMessageFormatter.format(resources, MobileSdkErrorFactory.getErrorByCode(1), doorbell));
    }

    @Test
    public void addingAndMacStepErrorsHaveTextsOfTheirOwn() {
        int cloudCamera = MobileSdkError.MobileSdkModule.CLOUDCAM.value();
        assertText(R.string.FailedAddingCamera, resources.getString(R.string.YourCameraIsAddedToAnotherAccountOrNotDefaultCredentials),
                ErrorMessageFormatter.formatAddingError(resources, MobileSdkErrorFactory.getErrorByCode(6), cloudCamera));
        // A step error that carries its own message and reference shows that message with the
        // reference in brackets instead of a resource text; code 7 without them falls back to the
        // no-slot text.
        assertText(R.string.FailedAddingCamera, "Never connected. (3.a.1.14.30a)",
                ErrorMessageFormatter.formatStepError(resources, MobileSdkErrorFactory.getErrorByCode(14, "Never connected.", "3.a.1.14.30a"), cloudCamera));
        assertText(R.string.FailedAddingCamera, resources.getString(R.string.WizardErrorNoCameraSlotMessage, "1.a.1.7"),
                ErrorMessageFormatter.formatStepError(resources, MobileSdkErrorFactory.getErrorByCode(7), cloudCamera));
    }

    /**
     * The title is compared with the general message and the details with the detail message.
     */
    private void assertText(int title, String details, MobileSdkError formatted) {
        assertEquals(resources.getString(title), formatted.getGeneralMessage());
        assertEquals(details, formatted.getDetailMessage());
    }
}
