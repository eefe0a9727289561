/*
 * Base class for pipeline handlers: setNext links both neighbours at once, and exceptionOccurr
 * forwards errors to the pipeline stored through setExecutePipeline.
 */
package com.gartalix.commons.pipeline;

public abstract class AbstractHandler implements Handler{

  protected Handler next;
  protected Handler previous;
  protected Pipeline executePipeline;
  void setExecutePipeline(Pipeline pipeline){
    executePipeline = pipeline;
  }

  @Override
  public void setNext(Handler handler) {
    this.next = handler;
    handler.setPrevious(this);
  }

  @Override
  public void setPrevious(Handler handler) {
    this.previous = handler;
  }

  @Override
  public Handler next() {
    return this.next;
  }

  @Override
  public void exceptionOccurr(RuntimeException e) {
    // executePipeline must be set before any handler reports an exception, since the call goes
    // straight to it.
    this.executePipeline.exceptionOccurr(e);

  }

}
