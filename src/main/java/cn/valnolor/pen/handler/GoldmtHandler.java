/*
 * Base link of a chain of responsibility. Each handler keeps the presenter it reports to and a
 * BytesHelper, and next is where a frame it does not handle should go.
 */
package cn.valnolor.pen.handler;

import cn.valnolor.pen.service.GoldmtServiceContract;
import cn.valnolor.pen.utils.BytesHelper;

/**
 * One link of the pen-frame handler chain: handles its own command or passes the frame to next.
 */
public abstract class GoldmtHandler<T> {
    protected final GoldmtServiceContract.ServicePresenter presenter;
    protected final BytesHelper converter = new BytesHelper();
    /**
     * Null on the tail link, so a subclass must check it before forwarding.
     */
    protected GoldmtHandler<T> next;

    public GoldmtHandler(GoldmtServiceContract.ServicePresenter presenter) {
        this.presenter = presenter;
    }

    /** Links next after this one and returns next, so chains read left to right. */
    public GoldmtHandler<T> setNext(GoldmtHandler<T> next) {
        // Overwrites any earlier link, which detaches the rest of the old chain from this node.
        this.next = next;
        return next;
    }

    public abstract void handle(T t);
}
