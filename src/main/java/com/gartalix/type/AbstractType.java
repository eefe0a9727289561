/*
 * Base class for Type implementations: it stores the type's enum, derives name() from it, and
 * supplies shared conversion helpers. numberToType is the common conversion path. It returns
 * values already of this type unchanged and sends booleans through TypeBoolean. Numbers go through
 * the subclass hooks nativeChange or numberChange, and anything else goes through strToType on its
 * string form.
 */
package com.gartalix.type;

import com.gartalix.commons.reflect.Bean;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractType implements Type {
    final Types.TYPE_ENUM typeEnum;

    @Override
    public abstract Class<?> getJavaClass();

    @Override
    public abstract Boolean isTypePrimitive(Object obj);

    @Override
    public abstract Object toType(Object obj);

    @Override
    public abstract boolean isType(Object obj);
    @Override
    public abstract Object strToType(String str);

    public AbstractType(Types.TYPE_ENUM typeEnum) {
        this.typeEnum = typeEnum;
    }

    @Override
    public Types.TYPE_ENUM getEnum() {
        return typeEnum;
    }

    @Override
    public String name() {
        return typeEnum.name();
    }

    @Override
    public boolean typeIsNumber() {
        return Bean.isExtends(this.getJavaClass(), Number.class);
    }

    @Override
    public boolean typeIsGeometry() {
        return false;
    }

    /**
     * Treats null, the empty string and the word "null" in any letter case as a null value.
     */
    boolean stringNull(String str) {
        if (str == null || "".equals(str) || "null".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    void testType(Type type, Object value) {
        if (!type.isType(value)) {
            throw new RuntimeException("类型错误;目标 " + value.toString() + "不是类型" + type.name());
        }
    }

    /**
     * Subclass hooks: nativeChange converts a value for which isTypePrimitive is true, and
     * numberChange converts any other Number.
     */
    abstract Object nativeChange(Object obj);

    abstract Object numberChange(Number number);

    /**
     * Non-primitive inputs are cast to Number, so callers must pass only numbers here, as
     * numberToType does.
     */
    Object numberToNumber(Object obj) {
        if (this.isTypePrimitive(obj)) {
            return this.nativeChange(obj);
        }
        return this.numberChange((Number) obj);
    }

    /**
     * Rewrites scientific notation as a plain decimal. Only an uppercase E splits the string, and
     * input without one is returned unchanged. For "1.5E-3" the mantissa has 1 fraction digit, so
     * at least 3+1=4 digits are kept and 0.0015 formats as "0.0015". For "1.25E2" at most 2+2=4
     * are allowed and 125.0 formats as "125".
     */
    static String parseNumberE(String str) {
        String[] strs = StringUtils.split(str,"E");
        if(str.startsWith("0E")){
            return "0";
        }
        if(strs.length==2){
            String exponent = strs[1];
            if(exponent.startsWith("-")){
                String mantissa = strs[0];
                int length = StringUtils.split(mantissa,".")[1].length();
                // Locale.ROOT, so the decimal separator is '.' whatever the default locale.
                NumberFormat numberFormat = NumberFormat.getInstance(Locale.ROOT);
                numberFormat.setMinimumFractionDigits(Integer.parseInt(exponent.substring(1,exponent.length()))+length);
                numberFormat.setGroupingUsed(false);
                return numberFormat.format(Double.valueOf(str));
            }else{
                String mantissa = strs[0];
                int length = StringUtils.split(mantissa,".")[1].length();
                NumberFormat numberFormat = NumberFormat.getInstance(Locale.ROOT);
                numberFormat.setMaximumFractionDigits(Integer.parseInt(exponent)+length);
                numberFormat.setGroupingUsed(false);
                return numberFormat.format(Double.valueOf(str));
            }
        }
        return str;
    }

    Object numberToType(Object obj) {
        if (obj == null) {
            return null;
        }
        if (this.isType(obj)) {
            return obj;
        }
        if (TypeBoolean.INSTANCE.isType(obj)) {
            return TypeBoolean.INSTANCE.booleanToNumber(this, obj);
        }
        Type type = Types.isNumber(obj);
        if (type != null) {
            return this.numberToNumber(obj);
        }
        return this.strToType(obj.toString());
    }

    /**
     * Emits the Java source fragment that TypeManager inlines into its generated dispatcher. It
     * reads the concrete class's static INSTANCE field.
     */
    @Override
    public String getIsTypeScript() {
        return " return " + this.getClass().getName() + ".INSTANCE;";
    }
}
