/*
 * Pairs a parameter path with an input path, each a list of string segments; Lombok generates
 * accessors, equality and both constructors.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@Data
@NoArgsConstructor
public class ProviderArgumentInfo {

    private List<String> parameterPath;

    private List<String> inputPath;
}
