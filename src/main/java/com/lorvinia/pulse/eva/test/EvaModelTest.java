package com.lorvinia.pulse.eva.test;

import android.os.Environment;

import com.lorvinia.pulse.eva.EvaModel;
import com.lorvinia.pulse.eva.EvaModelEditor;

/**
 * Runs the EvaModel calls in order against eva/hecc/data.json on external storage. The editor is attached before
 * updateText, and debugDump runs before and after the edit so the two dumps can be compared.
 */
public class EvaModelTest {

    public static void test() {
        // create EvaModel
        EvaModel model = new EvaModel();
        model.create(Environment.getExternalStorageDirectory() + "/eva/hecc/data.json");

        // list text assets
        EvaModel.TextReplaceItem[] textItems = model.listReplaceableTextAssets();

        for (EvaModel.TextReplaceItem item : textItems) {

        }

        // create model editor
        EvaModelEditor modelEditor = new EvaModelEditor();
        // updateText goes through the editor, so the model has to be attached first.
        modelEditor.attachModel(model);

        model.debugDump();

        // update text
        modelEditor.updateText("text_0", "AAAAAAAAAAAAAAAAAAAAAA");
        model.debugDump();

        // list image assets
        EvaModel.VideoReplaceItem[] imageItems = model.listReplaceableImageAssets();
        for (EvaModel.VideoReplaceItem item : imageItems) {

        }

        // list video assets
        EvaModel.VideoReplaceItem[] videoItems = model.listReplaceableVideoAssets();
        for (EvaModel.VideoReplaceItem item : videoItems) {

        }

        // list masks
        EvaModel.MaskReplaceItem[] maskItems = model.listReplaceableMaskAssets();
        for (EvaModel.MaskReplaceItem item : maskItems) {

        }
    }

}
