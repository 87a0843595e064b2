/*
 * Applies to controllers under com.bralelor. Any body from a handler method without NoResultHolder
 * is wrapped in a successful ResultHolder unless it already is one. Any exception from those
 * controllers is logged and turned into an error ResultHolder that carries the exception's
 * message. The error holder is itself a ResultHolder, so beforeBodyWrite passes it on unchanged.
 */
package com.bralelor.commons.server.handle;

import com.bralelor.commons.server.handle.annotation.NoResultHolder;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.commons.utils.ResultHolder;

import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 返回值统一包装为 ResultHolder，异常转为 ResultHolder.error（保留已设置的响应状态）
 */
@RestControllerAdvice(basePackages = "com.bralelor")
public class ResultResponseBodyAdvice implements ResponseBodyAdvice<Object> {

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Only the handler method is checked, and the annotation can target methods only, so a
        // whole controller cannot opt out at once.
        return !returnType.hasMethodAnnotation(NoResultHolder.class);
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        // A null body is wrapped too, giving success true with null data.
        return body instanceof ResultHolder ? body : ResultHolder.success(body);
    }

    @ExceptionHandler(Exception.class)
    public ResultHolder handleException(Exception e) {
        LogUtil.error(e.getMessage(), e);
        // A null exception message gives a holder whose message is null and whose success flag is
        // false.
        return ResultHolder.error(e.getMessage());
    }
}
