/*
 * Shared codes deciding whether helpers send fields in the request body or as a separator-joined
 * URL suffix.
 */
package com.selravo.coder.request.maker;

public interface IEntityType {

	int ENTITY_TYPE_DEFAULT=0, ENTITY_TYPE_USING_SEPRATOR=1;
}
