/*
 * Empty test class with no fields or methods, placed beside the model test.
 */
package com.lorvinia.pulse.eva.test;

public class EvaPreviewerTest {


}
