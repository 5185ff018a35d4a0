package com.evrovo.book.questionbank.dialog;

/**
 * The role swap of the man-machine dialogue page, shown as on the new dialogue screens.
 */
public class RoleSwitchAnimDialog extends NewRoleSwitchAnimDialog {
}
