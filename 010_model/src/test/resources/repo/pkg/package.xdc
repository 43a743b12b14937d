package pkg {
    interface IFace;
    module Mod;
    module Impl;
}
