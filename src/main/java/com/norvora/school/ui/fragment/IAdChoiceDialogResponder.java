/*
 * Callbacks that AdChoiceDialog calls on its host activity after an ad choice.
 */
package com.norvora.school.ui.fragment;

public interface IAdChoiceDialogResponder {
    void goToPremiumActivity();

    void afterChoiceProcess();

}
