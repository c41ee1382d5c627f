/*
 * Copies ten JDT new-type wizard strings into public static fields of its own, so wizard code
 * reads this class rather than the internal JDT one.
 */
package com.privavik.eclipse.core.portability;

/** The JDT new-type wizard messages the wizards show. */
public class NewWizardMessages {
	/**
	 * Each field takes the JDT value once, when this class is initialized. Because strings are
	 * immutable, a later change to the JDT field does not reach these copies.
	 */
	public static String NewTypeWizardPage_SuperClassDialog_title = org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_SuperClassDialog_title;
	public static String NewTypeWizardPage_SuperClassDialog_message = org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_SuperClassDialog_message;
	public static String NewTypeWizardPage_ChoosePackageDialog_title = org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_title;
	public static String NewTypeWizardPage_ChoosePackageDialog_description = org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_description;
	public static String NewTypeWizardPage_ChoosePackageDialog_empty = org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_empty;
	/**
	 * The remaining fields hold the type-name and superclass check texts: errors for a missing,
	 * invalid or existing name, and a warning for a discouraged one.
	 */
	public static String NewTypeWizardPage_error_EnterTypeName = org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_error_EnterTypeName;
	public static String NewTypeWizardPage_error_InvalidTypeName = org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_error_InvalidTypeName;
	public static String NewTypeWizardPage_warning_TypeNameDiscouraged = org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_warning_TypeNameDiscouraged;
	public static String NewTypeWizardPage_error_TypeNameExists = org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_error_TypeNameExists;
	public static String NewTypeWizardPage_error_InvalidSuperClassName = org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_error_InvalidSuperClassName;
}
