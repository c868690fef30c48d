package app.error;

import android.content.res.Resources;
import android.text.TextUtils;

import com.norlenex.nubo.R;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

import java.util.Locale;

/**
 * The wizards' texts for the SDK's errors: a title (the general message) and what to do (the
 * detail message), by the error's code, naming the error's reference (its subcode) where the
 * text asks for one.
 */
public final class ErrorMessageFormatter {

    private ErrorMessageFormatter() {
    }

    /**
     * An error while a camera found on the LAN is added: a camera that refused the factory
     * credentials is another account's, or its password was changed.
     */
    public static MobileSdkError formatAddingError(Resources resources, MobileSdkError error, int module) {
        if (error.getCode() == MobileSdkError.CODE_BUSINESS_RULE_VIOLATION_ERROR
                || error.getCode() == MobileSdkError.CODE_DEVICE_AUTHORIZATION_ERROR) {
            return text(error, resources.getString(R.string.FailedAddingCamera),
                    resources.getString(R.string.YourCameraIsAddedToAnotherAccountOrNotDefaultCredentials));
        }
        return format(resources, error, module);
    }

    /**
     * An error while a camera is added by its MAC: the cloud says why it could not add the
     * camera, and that is shown, with the reference.
     */
    public static MobileSdkError formatStepError(Resources resources, MobileSdkError error, int module) {
        if (TextUtils.isEmpty(error.getDetailMessage())) {
            return format(resources, error, module);
        }
        return text(error, resources.getString(R.string.FailedAddingCamera),
                error.getDetailMessage() + " (" + reference(error, module) + ")");
    }

    /** An error of a wizard, by its code. */
    public static MobileSdkError format(Resources resources, MobileSdkError error, int module) {
        String reference = reference(error, module);
        switch (error.getCode()) {
            case MobileSdkError.CODE_DUPLICATE_RESOURCE_ERROR:
                return text(error, resources.getString(R.string.WizardErrorDuplicateResourceTitle),
                        resources.getString(R.string.WizardErrorDuplicateResourceMessage, reference));
            case MobileSdkError.CODE_SUBSCRIPTION_LIMITS_ERROR:
                return text(error, resources.getString(R.string.FailedAddingCamera),
                        resources.getString(R.string.WizardErrorNoCameraSlotMessage, reference));
            case MobileSdkError.CODE_DEVICE_AUTHORIZATION_ERROR:
                return text(error, resources.getString(R.string.FailedAddingCamera),
                        resources.getString(R.string.WizardErrorCameraCredentialsMessage, reference));
            case MobileSdkError.CODE_DEVICE_OFFLINE_ERROR:
                return text(error, resources.getString(R.string.FailedAddingCamera),
                        resources.getString(R.string.WizardErrorCameraNeverComesOnlineMessage, reference));
            default:
                return text(error, resources.getString(R.string.SomethingWentWrong),
                        resources.getString(R.string.WizardErrorUnexpectedErrorMessage, reference));
        }
    }

    /** The error's subcode; for an error without one, its version 1 form for the module. */
    private static String reference(MobileSdkError error, int module) {
        return TextUtils.isEmpty(error.getSubcode())
                ? String.format(Locale.US, "1.a.%d.%d", module, error.getCode())
                : error.getSubcode();
    }

    private static MobileSdkError text(MobileSdkError error, String title, String details) {
        return new MobileSdkError(error.getCode(), title, details, error.getSubcode());
    }
}
