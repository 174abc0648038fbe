/*
 * Asks the controller for the start adverts and answers the page from the callback. Only the first
 * advert of a non-empty list is shown. Once destroyed is set, the answer is dropped and the page
 * is not touched.
 */
package com.app.presenter;

import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.model.protocol.bean.OpenAdverts;
import com.app.view.OpenAdvertView;

/**
 * Loads the start adverts and hands the first to the page, or tells it the request is over.
 */
public class OpenAdvertPresenter extends BasePresenter {

    private final OpenAdvertView view;

    public OpenAdvertPresenter(OpenAdvertView view) {
        this.view = view;
    }

    public void loadOpenAdverts() {
        ControllerFactory.getController().requestAdverts(new DataCallback<OpenAdverts>() {
            @Override
            public void dataCallback(OpenAdverts adverts) {
                super.dataCallback(adverts);
                if (destroyed) {
                    return;
                }
                // A null answer, a null list and an empty list all end in requestDataFinish. For
                // example, three adverts show index 0 only.
                if (adverts != null && adverts.adverts != null && !adverts.adverts.isEmpty()) {
                    view.getAdScussed(adverts.adverts.get(0));
                } else {
                    view.requestDataFinish();
                }
            }
        });
    }
}
