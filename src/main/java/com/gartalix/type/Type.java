package com.gartalix.type;

/**
 * Implementations are found by scanning the com.gartalix.type package. Each must expose a public
 * static INSTANCE field.
 */
public interface Type {

    public Types.TYPE_ENUM getEnum();
    public boolean typeIsGeometry();
    public boolean typeIsNumber();

    /**
     * 类型的名称
     *
     * @return
     */
    public String name();
    public Class<?> getJavaClass();

    public boolean isType(Object obj);

    public Object strToType(String str);
    public String valueToString(Object obj);

    /**
     * 将任意对象转化为类型
     *
     * @param obj
     * @return
     */
    public Object toType(Object obj);

    /**
     * 判断是否是基本类型
     * @param obj
     * @return
     */
    public Boolean isTypePrimitive(Object obj);

    /**
     * The returned text must compile as Java source inside the generated GetType method.
     */
    public String getIsTypeScript();
}
