package com.gartalix.commons.pipeline;

/**
 * 任务管道处理器
 *
 */
public interface Handler extends AutoCloseable{

  /**
   * AbstractHandler's setNext also calls setPrevious on the new handler, keeping the chain doubly
   * linked.
   */
  void setNext(Handler nextHandler);
  void setPrevious(Handler previousHandler);


  /**
   * 向Handler推送一条数据
   * @param data
   * @param <T>
   */
  public <T> void pushData(T data) throws Exception;

  /**
   * 代表Handler数据已经填充完毕,数据的生命周期已经结束
   */
  public void end() throws Exception;

  /**
   * 获取next Handler
   */
  public Handler next();

  /**
   * 异常的发生
   * 
   * @param e
   */
  public void exceptionOccurr(RuntimeException e);

}
