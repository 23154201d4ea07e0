/*
 * Contract for objects that can be written out both as text and as bytes.
 */
package com.valor.mfc.vms.api.common.client;

public interface IStringSerializable
{
	String toSerializeString();

	byte[] toSerializeBytes();
}
