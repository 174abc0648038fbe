package com.app.model.param;

import java.io.Serializable;

/**
 * Parameters handed to a page; they travel as the "param" extra of its intent.
 */
public class PageParams implements Serializable {

    /**
     * Both flags default to false; subclass fields must be serializable too.
     */
    public boolean closeCurrentPage;
    public boolean isOpenNewTask;
}
