/*
 * Int codes name the wizard steps that getStepIndex returns; for example, UserStepsFragment
 * returns STEP_0. With SOURCE retention, the annotation is dropped during compilation and leaves
 * only plain int constants.
 */
package app.setup.wizard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Codes identifying the steps within the camera wizard.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WizardStepCodes {
    int STEP_NONE = -1;
    int STEP_0 = 0;
    int STEP_1 = 1;
    int STEP_2 = 2;
    int STEP_3 = 3;
    int STEP_4 = 4;
    int STEP_5 = 5;
    int STEP_6 = 6;
    int STEP_7 = 7;
    int STEP_8 = 8;
    int STEP_9 = 9;
    int STEP_51 = 51;
    int STEP_52 = 52;
    int STEP_53 = 53;
    int STEP_54 = 54;
    int STEP_55 = 55;
    int STEP_100 = 100;
}
